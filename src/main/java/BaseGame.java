/*
 * Runs the game loop on its own thread, calling the subclass frame() about every 50 ms unless
 * paused, and turns key and pointer callbacks into Engine input events. The loop ends once
 * gameState goes negative and then clears the thread, so a later start() makes a new one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

abstract class BaseGame extends GameCanvas implements Runnable {
	static int gameState = 0;
	private Thread thread;
	private boolean paused = false;

	BaseGame() {
		super(false);
		setFullScreenMode(true);
	}

	abstract void frame();

	final void start() {
		paused = false;
		// Only one loop thread exists at a time; a second start() just clears the pause flag.
		if (thread == null) {
			(thread = new Thread(this)).start();
		}
	}

	final void stop() {
		paused = true;
	}

	public void run() {
		while (gameState >= 0) {
			long begin = System.currentTimeMillis();
			if (!paused) {
				synchronized (this) {
					frame();
				}
			}
			// Sleeps for what is left of a 50 ms frame, but at least 5 ms: a 30 ms frame sleeps 20
			// ms, and a 48 ms frame sleeps 5.
			long rest = 50L - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 5L ? rest : 5L);
			} catch (InterruptedException e) {
				return;
			}
		}
		thread = null;
	}

	// 键码转为引擎的键号：数字键 6..15，* 16，# 17，其余按游戏动作 1..5
	private int keyId(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 6 + keyCode - Canvas.KEY_NUM0;
		}
		if (keyCode == Canvas.KEY_STAR) {
			return 16;
		}
		if (keyCode == Canvas.KEY_POUND) {
			return 17;
		}
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			return 1;
		case Canvas.DOWN:
			return 2;
		case Canvas.LEFT:
			return 3;
		case Canvas.RIGHT:
			return 4;
		case Canvas.FIRE:
			return 5;
		default:
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		Engine.keyEvent(keyId(keyCode), true);
	}

	protected void keyReleased(int keyCode) {
		Engine.keyEvent(keyId(keyCode), false);
	}

	protected void pointerPressed(int x, int y) {
		Engine.pointerEvent(x, y, true);
	}

	protected void pointerDragged(int x, int y) {
		Engine.pointerEvent(x, y, true);
	}

	protected void pointerReleased(int x, int y) {
		Engine.pointerEvent(x, y, false);
	}
}
