/**
 * A stationary character with a larger hit box, whose kind, npc id, service id, dialog text id and
 * quest list all come from its spawn arguments; nextQuest picks the quest to offer.
 */
class Npc extends Actor {
	int kind;
	int npcId;
	int service;
	int dialogId;
	private int[] quests;

	// args：x, y, 种类, npcId, 服务（商店表）, 名字文字, 任务 id...
	Npc(int[] args) {
		setup(1, args);
		hitBox = new int[] { -14, -22, 28, 28 };
		kind = args[2];
		npcId = args[3];
		service = args[4];
		dialogId = args[5];
		// Arguments past index 5 are quest ids, so exactly six arguments give an empty list.
		quests = new int[args.length - 6];
		System.arraycopy(args, 6, quests, 0, quests.length);
		setAction(actionFrame(1), -1);
	}

	int[] questIds() {
		return quests;
	}

	// 有可完成的任务时 -1；否则第一个可接的，或已接未完成的任务；没有则 -1
	int nextQuest() {
		for (int i = 0; i < quests.length; i++) {
			if (QuestManager.canComplete(quests[i])) {
				return -1;
			}
		}
		for (int i = 0; i < quests.length; i++) {
			int status = QuestManager.getStatus(quests[i]);
			if (QuestManager.isAvailable(status) || QuestManager.isAccepted(status)) {
				return quests[i];
			}
		}
		return -1;
	}

	void update() {
		sprite.tick(Engine.frameTick);
	}

	void draw() {
		render();
	}
}
