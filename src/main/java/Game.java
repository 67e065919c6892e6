/**
 * Global game flags and the scene stack, plus helpers that rebuild an open bag panel, set
 * gameState, show a text as a modal message box, and show a message when Payment.pay returns
 * false.
 */
class Game {
	static int mapId = 0;
	static int areaId = 0;
	static boolean firstPlay = false;
	static boolean infiniteMp = false;
	static boolean invincible = false;
	static boolean noClip = false;
	static int speedScale = 30;
	static Screens scenes = new Screens();

	static void refreshBag() {
		Scene scene = scenes.current();
		if (scene instanceof Panel && scene.type == 25) {
			scene.build();
		}
	}

	// 游戏状态：0 游戏中，1 菜单，24 回城，25 背包
	static void switchScreen(int from, int to, boolean fade) {
		BaseGame.gameState = to;
	}

	static void playCutscene(int textId, int eventId, boolean once) {
		MessageBox.shared.open(ResourceLoader.formatText(Assets.text(textId)), 0, 0, true);
	}

	static void openPayment(int id) {
		if (!Payment.pay(id)) {
			World.showMessage(3, 798, 1000);
		}
	}
}
