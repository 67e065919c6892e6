/*
 * The concrete canvas. init reads the screen size, loads player data and starts on the saved map
 * and area, or map 0 with no save. Each frame reads input and passes it to the modal message box,
 * the top scene or the world, then draws the world, HUD, scene and message box in that order.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

class MainGame extends BaseGame {
	private Display display;

	MainGame(MIDlet midlet, Display display) {
		this.display = display;
	}

	void init() {
		Engine.graphics = getGraphics();
		Engine.width = getWidth();
		Engine.height = getHeight();
		Player.loadDefinition();
		Player.loadLevelTable();
		byte[] record = Core.loadRecord();
		if (record != null) {
			Core.beginRead(record, 1);
			Game.mapId = Core.readShort();
			Game.areaId = Core.readShort();
			Core.endRead();
		}
		World.load(Game.mapId, 0);
	}

	void resume() {
		display.setCurrent(this);
		start();
	}

	void pause() {
		stop();
	}

	// 一帧：输入，按状态更新，再画世界、HUD、菜单和消息框
	void frame() {
		Engine.beginFrame();
		if (gameState == 24) {
			Game.mapId = 0;
			Game.areaId = 0;
			World.load(0, 0);
			// State 24 reloads map 0 once, then becomes 1 if a scene is still open and 0 if not.
			gameState = Game.scenes.current() == null ? 0 : 1;
		}
		Scene scene = Game.scenes.current();
		// Sampled before update, so the FIRE that closes the box is not also passed to the scene
		// or the world in that frame.
		boolean modal = MessageBox.shared.isModal();
		MessageBox.shared.update();
		if (modal) {
			// 模态框开着时世界不动，FIRE 关闭它
		} else if (scene != null) {
			Message.post(scene);
		} else if (gameState == 0) {
			if (Engine.isKeyReleased(16)) {
				Screens.open(25);
				Game.switchScreen(0, 25, true);
			} else {
				if (Engine.isKeyReleased(6)) {
					Player.requestPickup();
				}
				World.update();
			}
		}
		Graphics g = Engine.graphics;
		World.draw(g);
		Hud.draw(g);
		// Read again because input handling may have opened or closed a scene.
		if ((scene = Game.scenes.current()) != null) {
			scene.draw(g);
		}
		MessageBox.shared.draw(g);
		flushGraphics();
	}
}
