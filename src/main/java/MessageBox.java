/*
 * One shared box that shows a text until a deadline or, when modal, until key 5 or 11 is released.
 * Opening a modal box calls Engine.holdKeys, so a key already held does not close it at once.
 */
import javax.microedition.lcdui.Graphics;

class MessageBox {
	static MessageBox shared = new MessageBox();
	String text;
	private int type;
	private long endTime;
	private boolean modal;

	void show(String s, int boxType) {
		text = s;
		type = boxType;
	}

	// 显示一段文字：非模态的到时消失，模态的等玩家按 FIRE
	void open(String s, int boxType, int ms, boolean isModal) {
		show(s, boxType);
		endTime = Engine.now + ms;
		modal = isModal;
		if (modal) {
			Engine.holdKeys();
		}
	}

	boolean isModal() {
		return text != null && modal;
	}

	void update() {
		if (text == null) {
			return;
		}
		if (modal ? Engine.isKeyReleased(5) || Engine.isKeyReleased(11) : Engine.now >= endTime) {
			text = null;
			modal = false;
		}
	}

	void draw(Graphics g) {
		if (text == null) {
			return;
		}
		// Type 3 boxes sit a third of the way down the screen; other boxes sit 70 pixels above the
		// bottom.
		int top = type == 3 ? Engine.height / 3 : Engine.height - 70;
		g.setColor(0x202040);
		g.fillRect(4, top, Engine.width - 8, 64);
		g.setColor(0xffffff);
		g.drawRect(4, top, Engine.width - 9, 63);
		TextRenderer.drawText(g, text, 8, top + 4, Engine.width - 16, 0);
	}
}
