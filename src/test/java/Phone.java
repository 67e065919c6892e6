import javax.microedition.lcdui.Canvas;

// Test helper: starts the real MIDlet in MicroEmulator's headless host, then drives frames and keys as the loop does.
class Phone {
	static MainGame game;

	static void start(String rms) throws Exception {
		if (game == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "JMIDlet" });
			game = JMIDlet.game;
			game.pause();
			Thread.sleep(100);
		}
	}

	static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			synchronized (game) {
				game.frame();
			}
			Thread.sleep(50);
		}
	}

	// holds a key for n frames, then lets it go for one
	static void press(int keyCode, int n) throws InterruptedException {
		game.keyPressed(keyCode);
		frames(n);
		game.keyReleased(keyCode);
		frames(1);
	}

	static int action(int gameAction) {
		return game.getKeyCode(gameAction);
	}

	static void fire() throws InterruptedException {
		press(action(Canvas.FIRE), 1);
	}

	static void place(int px, int py) {
		World.player.snapTo(px, py);
	}

	static void go(int mapId, int entry) throws InterruptedException {
		Core.trigger(mapId, 0, entry, 0);
		frames(1);
	}
}
