/*
 * Shared per-frame state: time, graphics, screen size, random numbers and input. Key and pointer
 * callbacks only set bits in the held and latched masks; beginFrame turns them into this frame's
 * down and released sets, so isKeyDown and isKeyReleased give the same answer for the whole frame.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;

class Engine {
	static long now;
	static int frameTick = 1;
	static Graphics graphics;
	static int width = 176;
	static int height = 220;
	private static Random randomizer = new Random();
	private static int keysHeld;
	private static int keysLatched;
	private static int keysDown;
	private static int keysReleased;
	private static int keysWaiting;
	private static int pointerHeld;
	private static int pointerLatched;
	private static int pointerDown;
	private static int pointerCell;

	// 帧开始：记下时间和本帧的按键
	static void beginFrame() {
		now = System.currentTimeMillis();
		frameTick = 1;
		// A key still held since holdKeys stays ignored until it is let go; the latch catches a
		// press and release that both happen between two frames.
		keysWaiting &= keysHeld;
		int down = (keysHeld | keysLatched) & ~keysWaiting;
		// Released means down last frame but not now, so a tap shows as released on the frame
		// after it shows as down.
		keysReleased = keysDown & ~down;
		keysDown = down;
		keysLatched = 0;
		pointerDown = pointerHeld | pointerLatched;
		pointerLatched = 0;
	}

	// 打开菜单或对话框时：按住的键要先松开才再算数
	static void holdKeys() {
		keysWaiting = keysHeld | keysLatched | keysDown;
		keysDown = 0;
		keysReleased = 0;
	}

	static void keyEvent(int id, boolean pressed) {
		if (id <= 0) {
			return;
		}
		if (pressed) {
			keysHeld |= 1 << id;
			keysLatched |= 1 << id;
		} else {
			keysHeld &= ~(1 << id);
		}
	}

	// 屏幕按九宫格读作小键盘 1..9：按下的格子也算按下那个数字键
	static void pointerEvent(int x, int y, boolean pressed) {
		// Releases the previous cell's key first, so dragging into another cell lets go of the old
		// digit.
		keyEvent(pointerCell, false);
		pointerHeld = 0;
		pointerCell = 0;
		if (pressed) {
			// Example on a 176x220 screen: a touch at (100, 200) gives row 600 / 220 = 2 and
			// column 300 / 176 = 1, so cell 7 + 6 + 1 = 14.
			pointerCell = 7 + Math.min(2, Math.max(0, y * 3 / height)) * 3 + Math.min(2, Math.max(0, x * 3 / width));
			pointerHeld = 1 << pointerCell;
			pointerLatched |= pointerHeld;
			keyEvent(pointerCell, true);
		}
	}

	static int toPixel(int value) {
		return value >> 8;
	}

	static int random(int a, int b) {
		if (b <= a) {
			return a;
		}
		return a + randomizer.nextInt(b - a);
	}

	static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	static boolean isKeyDown(int id) {
		return (keysDown & (1 << id)) != 0;
	}

	static boolean isKeyReleased(int id) {
		return (keysReleased & (1 << id)) != 0;
	}

	static boolean isPointerDown(int id) {
		return (pointerDown & (1 << id)) != 0;
	}
}
