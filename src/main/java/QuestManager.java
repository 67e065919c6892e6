/*
 * Caches QUEST rows as 26-int arrays, keeping slot 25 for the running kill count, and tracks each
 * quest's status. A stored status wins; otherwise a quest is available (2) when the player meets
 * its level and its prerequisite is completed, and not open (1) when not. Statuses are bit flags,
 * so 12 means accepted and completable.
 */
import java.util.Hashtable;

class QuestManager {
	static Player player;
	static boolean inventoryChanged;
	private static Hashtable quests = new Hashtable();
	private static Hashtable statuses = new Hashtable();

	// QUEST 表一行：0 名字 1 说明 2 类型 4 需要等级 5 前置任务 9 物品 10 数量 11 怪物种类 12 杀敌数
	// 13 经验 14 金钱 15 属性类型 16 属性目标 17 奖励物品；25 已杀数
	static int[] getQuest(int id) {
		Integer key = new Integer(id);
		int[] quest = (int[]) quests.get(key);
		if (quest == null) {
			String s = (String) ResourceLoader.getInstance().loadTable("QUEST").get(String.valueOf(id));
			if (s == null) {
				return null;
			}
			int[] values = ResourceLoader.parseInts(s, 0, ",", 0);
			quest = new int[26];
			// At most 25 columns are copied, so a longer row cannot overwrite the kill count in
			// slot 25.
			System.arraycopy(values, 0, quest, 0, Math.min(values.length, 25));
			quests.put(key, quest);
		}
		return quest;
	}

	static int getField(int id, int k) {
		int[] quest = getQuest(id);
		return quest == null ? -1 : quest[k];
	}

	// 状态：1 未开放，2 可接，4 已接，8 可完成，16 已完成
	static int getStatus(int id) {
		Integer status = (Integer) statuses.get(new Integer(id));
		if (status != null) {
			return status.intValue();
		}
		int[] quest = getQuest(id);
		if (quest == null) {
			return 0;
		}
		// Recurses along the prerequisite chain; a prerequisite with no row gives status 0, which
		// is not completed, so the quest stays locked.
		return Player.level >= quest[4] && (quest[5] <= 0 || isCompleted(getStatus(quest[5]))) ? 2 : 1;
	}

	static void setStatus(int id, int status) {
		statuses.put(new Integer(id), new Integer(status));
	}

	static boolean isAccepted(int status) {
		return (status & 4) != 0;
	}

	static boolean isAvailable(int status) {
		return (status & 2) != 0;
	}

	static boolean isCompleted(int status) {
		return (status & 16) != 0;
	}

	static boolean canComplete(int id) {
		int[] q = getQuest(id);
		if (q == null || !isAccepted(getStatus(id))) {
			return false;
		}
		return !(q[9] > 0 && q[10] > 0 && Player.countItem(q[9]) < q[10] || q[11] >= 0 && q[12] > 0 && q[25] < q[12]
				|| q[15] > 0 && q[16] > 0 && Player.getProgressValue(q[15]) < q[16]);
	}

	// 已接的任务目标达成时变为可完成（8）
	static void refresh() {
		int[] ids = Player.acceptedQuestIds();
		for (int i = 0; ids != null && i < ids.length; i++) {
			setStatus(ids[i], canComplete(ids[i]) ? 12 : 4);
		}
		inventoryChanged = true;
	}
}
