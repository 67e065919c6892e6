/**
 * An enemy built from a MONSTER row. Each update it is hurt if the dashing player overlaps it (at
 * most once per 300 ms), or else attacks within attack range once its interval has passed, or else
 * steps toward the player within sight range. A step moves the fixed-point position by the speed
 * column unless the target tile is blocked. hurt takes off half the defense with a floor of 1, and
 * die hands out rewards and counts kills.
 */
class Monster extends Actor {
	int kind;
	int hp;
	int attack;
	private int[] row;
	private long lastAttack;
	private long lastHurt;

	// args：x, y, 种类（MONSTER 表：名字, hp, 攻, 防, 经验, 金钱, 掉落, 掉落率%, 技能, 视野, 速度, 攻击距离, 攻击间隔）
	Monster(int[] args) {
		setup(2, args);
		kind = args[2];
		row = ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("MONSTER").get(String.valueOf(kind)), 0, ",", 0);
		hp = row[1];
		attack = row[2];
		setAction(actionFrame(1), -1);
	}

	void update() {
		if (hasFlag(4)) {
			return;
		}
		sprite.tick(Engine.frameTick);
		Player player = World.player;
		if (player.isDead()) {
			return;
		}
		int px = Engine.toPixel(player.fx);
		int py = Engine.toPixel(player.fy);
		int x = Engine.toPixel(fx);
		int y = Engine.toPixel(fy);
		int[] box = player.getBounds();
		if (Player.dashing && Engine.now - lastHurt >= 300L && Engine.intersects(px + box[0], py + box[1], box[2], box[3],
				x + hitBox[0], y + hitBox[1], hitBox[2], hitBox[3])) {
			lastHurt = Engine.now;
			hurt(player.getAttack() * (100 + player.getComboBonus()) / 100);
			return;
		}
		// Manhattan distance in pixels: a player 30 px right and 40 px down gives 70, checked
		// first against attack range row[11], then against sight row[9].
		int distance = Math.abs(px - x) + Math.abs(py - y);
		if (distance <= row[11]) {
			if (Engine.now - lastAttack >= row[12]) {
				lastAttack = Engine.now;
				Skill.cast(this, player, row[8], 1);
			}
		} else if (distance <= row[9]) {
			int stepX = px > x ? row[10] : px < x ? -row[10] : 0;
			int stepY = py > y ? row[10] : py < y ? -row[10] : 0;
			// Faces along the larger gap; a tie faces up or down.
			direction = Math.abs(px - x) > Math.abs(py - y) ? (stepX > 0 ? 0x2040 : 0x1010) : (stepY > 0 ? 0x900 : 0x404);
			if (!TileMap.isBlocked(Engine.toPixel(fx + stepX), Engine.toPixel(fy + stepY), 5)) {
				setPosition(fx + stepX, fy + stepY);
			}
		}
	}

	void hurt(int damage) {
		// Example: damage 20 against defense 50 gives 20 - 25 = -5, which is raised to 1.
		damage -= row[3] / 2;
		if (damage <= 0) {
			damage = 1;
		}
		hp -= damage;
		Effect.spawnOn(51, this, damage);
		World.player.addCombo();
		if (hp <= 0) {
			die();
		}
	}

	// 死亡：经验、金钱、掉落，给已接的杀怪任务计数
	private void die() {
		setFlag(4, true);
		Player player = World.player;
		Player.addExp(row[4]);
		player.addMessage(String.valueOf(row[4]), 4);
		player.addMoney(row[5]);
		if (row[6] > 0 && Engine.random(0, 100) < row[7]) {
			Item.drop(102, new int[] { fx, fy, 0 }, row[6], false);
		}
		int[] quests = Player.acceptedQuestIds();
		for (int i = 0; quests != null && i < quests.length; i++) {
			int[] quest = QuestManager.getQuest(quests[i]);
			if (quest != null && quest[11] == kind) {
				quest[25]++;
			}
		}
		QuestManager.refresh();
	}

	void draw() {
		if (!hasFlag(4)) {
			render();
		}
	}
}
