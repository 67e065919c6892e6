/*
 * Draws the top status band, the quest lines, quest notices from mid-screen down, the message log
 * near the bottom, and then the player's combo. The stats and quest strings are rebuilt only when
 * their dirty flag is set, or when money changes, so code that changes other stats must set
 * statsDirty.
 */
import javax.microedition.lcdui.Graphics;

class Hud {
	static boolean statsDirty = true;
	static boolean questsDirty = true;
	static String[] questLines = new String[6];
	private static String statsText = "";
	private static int shownMoney = -1;
	private static String questText = "";

	static void setQuestText(String s) {
		questLines = new String[] { s };
		questsDirty = true;
	}

	static void draw(Graphics g) {
		// 买卖和锻造改金钱时不标记 statsDirty，金钱变了也重建
		if (statsDirty || shownMoney != Player.money) {
			statsDirty = false;
			shownMoney = Player.money;
			statsText = "\\1HP " + Player.hp + "/" + Player.maxHp + " \\4MP " + Player.mp + "/" + Player.maxMp
					+ "\n\\0Lv" + Player.level + " \\3Exp " + Player.exp + "/" + Player.nextLevelExp + " \\2$" + Player.money;
		}
		if (questsDirty) {
			questsDirty = false;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < questLines.length; i++) {
				if (questLines[i] != null && questLines[i].length() > 0) {
					buffer.append(questLines[i]).append('\n');
				}
			}
			questText = buffer.toString();
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, Engine.width, 26);
		// Each drawText result is used as the next y, so the quest text starts under the stats.
		int y = TextRenderer.drawText(g, statsText, 2, 1, Engine.width - 4, 0);
		g.setColor(0xffffff);
		TextRenderer.drawText(g, questText, 2, y, Engine.width - 4, 0);
		y = Engine.height / 2;
		for (int i = 0; Player.questNotices != null && i < Player.questNotices.length; i++) {
			if (Player.questNotices[i] != null) {
				g.setColor(0xffff00);
				y = TextRenderer.drawText(g, Player.questNotices[i], 20, y, Engine.width - 40, 0);
			}
		}
		// The log starts four 13-pixel lines above the bottom: on a 220-pixel screen, y = 168.
		y = Engine.height - 4 * 13;
		for (int i = 0; i < Player.messageLog.length; i++) {
			if (Player.messageLog[i] != null) {
				g.setColor(0xffffff);
				y = TextRenderer.drawText(g, Player.messageLog[i], 2, y, Engine.width - 4, 0);
			}
		}
		if (World.player != null) {
			World.player.drawCombo();
		}
	}
}
