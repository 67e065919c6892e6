import javax.microedition.lcdui.Canvas;

// Test helper: starts the real MIDlet in MicroEmulator's headless host, then drives frames and keys as the loop does.
class Phone {
	static MainGame game;

	static void start(String rms) throws Exception {
		// Starts only once per JVM; later test classes get the same MIDlet and its state.
		if (game == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "JMIDlet" });
			game = JMIDlet.game;
			// Paused, the MIDlet's own loop stops, so only frames() steps the game; the sleep lets
			// it stop.
			game.pause();
			Thread.sleep(100);
		}
	}

	static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			synchronized (game) {
				game.frame();
			}
			// 50 ms a frame lets time pass for checks measured in milliseconds.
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

	// the text shows in the message box or in the HUD's message lines
	static boolean said(int textId) {
		String text = Assets.text(textId);
		for (int i = 0; i < Player.messageLog.length; i++) {
			if (Player.messageLog[i] != null && Player.messageLog[i].indexOf(text) >= 0) {
				return true;
			}
		}
		return MessageBox.shared.text != null && MessageBox.shared.text.indexOf(text) >= 0;
	}

	static void talk(int px, int py) throws InterruptedException {
		place(px, py);
		frames(1);
		fire();
	}
}
