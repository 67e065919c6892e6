/*
 * A list menu on the Game.scenes stack. build calls fill to remake the title and entries; show
 * resets the selection, pushes the scene and holds keys; leave removes it. handleMessage moves the
 * selection and calls act with the chosen entry's id. This class fills the quest board (10) and
 * the forge list (12), and Panel overrides fill and act for its own menus.
 */
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

class Scene implements EventListener {
	static Scene questBoard = new Scene();
	static Scene forgeBoard = new Scene();
	int type;
	int param;
	int selected;
	String title = "";
	private Vector labels = new Vector();
	private Vector ids = new Vector();

	static void open(Scene scene, int type, int param) {
		scene.type = type;
		scene.param = param;
		scene.show();
	}

	void show() {
		selected = 0;
		build();
		Game.scenes.push(this);
		Engine.holdKeys();
	}

	void leave() {
		Game.scenes.remove(this);
		// Returns to play state 0 when the last scene closes, unless a return to town (24) is
		// pending.
		if (Game.scenes.current() == null && BaseGame.gameState != 24) {
			BaseGame.gameState = 0;
		}
	}

	final void clear(String newTitle) {
		title = newTitle;
		labels.removeAllElements();
		ids.removeAllElements();
	}

	final void add(String label, int id) {
		labels.addElement(label);
		ids.addElement(new Integer(id));
	}

	void build() {
		fill();
		// Keeps the selection in range when the list shrinks, for example after an item is used
		// up.
		if (selected >= labels.size()) {
			selected = 0;
		}
	}

	// 10 任务板（param：任务 id，或 -1 为当前 NPC 的任务），12 锻造（FORGE 表各行）
	void fill() {
		if (type == 10) {
			clear("任务");
			// param -1 lists every quest of the NPC being talked to; param 0 or more lists only
			// that quest.
			int[] quests = param >= 0 ? new int[] { param } : QuestManager.player.currentNpc.questIds();
			for (int i = 0; i < quests.length; i++) {
				int status = QuestManager.getStatus(quests[i]);
				if (QuestManager.isAvailable(status) || QuestManager.isAccepted(status)) {
					String mark = QuestManager.isAvailable(status) ? "[可接]" : QuestManager.canComplete(quests[i]) ? "[完成]" : "[进行中]";
					add(mark + Assets.text(QuestManager.getField(quests[i], 0)), quests[i]);
				}
			}
		} else if (type == 12) {
			clear("锻造");
			Hashtable forge = ResourceLoader.getInstance().loadTable("FORGE");
			// Reads FORGE rows from key 1 upward and stops at the first missing key.
			for (int i = 1; forge.get(String.valueOf(i)) != null; i++) {
				int[] row = forgeRow(i);
				add(Assets.text(Item.attr(row[0], 19)) + " $" + row[9] + " " + row[10] + "%", i);
			}
		}
	}

	// FORGE 表一行：成品, 四种材料及数量（-1 无）, 价格, 成功率%
	private static int[] forgeRow(int i) {
		return ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("FORGE").get(String.valueOf(i)), 0, ",", 0);
	}

	void act(int id) {
		Player player = QuestManager.player;
		if (type == 10) {
			int status = QuestManager.getStatus(id);
			if (QuestManager.isAvailable(status)) {
				int[] accepted = Player.acceptedQuestIds();
				// At most six quests can be accepted at once, matching the six quest slots in the
				// save.
				if (accepted != null && accepted.length >= 6) {
					World.showMessage(3, 354, 1000);
					return;
				}
				QuestManager.setStatus(id, 4);
				player.acceptQuest(id, true);
				QuestManager.refresh();
			} else if (QuestManager.canComplete(id)) {
				int[] quest = QuestManager.getQuest(id);
				player.completeQuest(id);
				Player.addExp(quest[13]);
				player.addMessage(String.valueOf(quest[13]), 4);
				player.addMoney(quest[14]);
				if (quest[17] > 0) {
					player.giveItem(quest[17], 1);
				}
				QuestManager.setStatus(id, 16);
			}
			// Rebuilt so an accepted quest shows its new mark and a completed one (16) drops off
			// the list.
			build();
		} else if (type == 12) {
			int[] f = forgeRow(id);
			player.craft(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
		}
	}

	// UP/DOWN 选择，FIRE 执行，# 离开
	public boolean handleMessage(Message message) {
		int count = labels.size();
		if (Engine.isKeyReleased(1) || Engine.isKeyReleased(8)) {
			// Wraps around: UP on the first of 5 entries gives (0 + 5 - 1) % 5 = 4.
			selected = count == 0 ? 0 : (selected + count - 1) % count;
		} else if (Engine.isKeyReleased(2) || Engine.isKeyReleased(14)) {
			selected = count == 0 ? 0 : (selected + 1) % count;
		} else if (Engine.isKeyReleased(5) || Engine.isKeyReleased(11)) {
			if (selected < count) {
				act(((Integer) ids.elementAt(selected)).intValue());
			}
		} else if (Engine.isKeyReleased(17)) {
			leave();
		}
		return true;
	}

	public boolean runAction(int[] args) {
		return false;
	}

	void draw(Graphics g) {
		int top = 30;
		g.setColor(0x102030);
		g.fillRect(8, top, Engine.width - 16, Engine.height - top - 60);
		g.setColor(0xffff00);
		int y = TextRenderer.drawText(g, title, 12, top + 2, Engine.width - 24, 0);
		// Shows eight entries and scrolls so the selection is the last one shown once it passes
		// index 7.
		int first = Math.max(0, selected - 7);
		for (int i = first; i < labels.size() && i < first + 8; i++) {
			g.setColor(i == selected ? 0x40ff40 : 0xffffff);
			y = TextRenderer.drawText(g, (i == selected ? "> " : "  ") + labels.elementAt(i), 12, y, Engine.width - 24, 0);
		}
	}
}
