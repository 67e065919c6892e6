/*
 * Draws text one character at a time in the small system font, switching colour on escape codes
 * and wrapping at the given width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextRenderer {
	private static final int[] COLORS = { 0xffffff, 0xff4040, 0xffff00, 0x40ff40, 0x40ffff, 0x8080ff, 0xff9900 };

	// 文字里的 \0..\6 换颜色，按宽度折行；返回画到的下一行 y
	static int drawText(Graphics g, String text, int x, int y, int width, int anchor) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		int lineHeight = font.getHeight();
		int cx = x;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only a backslash followed by a digit from 0 to 6 is a colour code; any other
			// backslash is drawn as a normal character.
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '6') {
				g.setColor(COLORS[text.charAt(++i) - '0']);
				continue;
			}
			int w = font.charWidth(c);
			// A newline wraps and is not drawn; any other character that would overflow moves to
			// the next line and is drawn there.
			if (c == '\n' || cx + w > x + width) {
				cx = x;
				y += lineHeight;
				if (c == '\n') {
					continue;
				}
			}
			g.drawChar(c, cx, y, Graphics.TOP | Graphics.LEFT);
			cx += w;
		}
		// One line drawn from y 10 with a line height of 12 returns 22.
		return y + lineHeight;
	}
}
