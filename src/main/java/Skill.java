/*
 * Loads every SKILL row once, keyed by skill id, and each cast places a skill actor at its caster.
 * A player's skill deals its damage at once through strike. A monster's skill instead sends its
 * hit box to the player with each update until hit marks it done. Any skill ends by setting flag 4
 * once its duration column has elapsed.
 */
import java.util.Enumeration;
import java.util.Hashtable;

class Skill extends Actor {
	/**
	 * Filled when the class initialises, so every lookup shares this one table.
	 */
	static Hashtable table = load();
	int buffId;
	long startTime;
	private int id;
	private Actor caster;
	private Actor target;
	private boolean done;

	// SKILL 表一行：3 冷却毫秒 4 耗 MP 5 威力% 6 目标类型（0/4 单体，1 范围，2 自身）7/8 范围宽高
	// 9 给目标的 buff（-1 无）26 施放姿势 27 持续毫秒 29 升级自哪个技能（-1）
	private static Hashtable load() {
		Hashtable rows = new Hashtable();
		Hashtable skills = ResourceLoader.getInstance().loadTable("SKILL");
		for (Enumeration keys = skills.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			rows.put(Integer.valueOf(key), ResourceLoader.parseInts((String) skills.get(key), 0, ",", 0));
		}
		return rows;
	}

	static int[] data(int id) {
		return (int[]) table.get(new Integer(id));
	}

	static int attr(int id, int k) {
		int[] row = data(id);
		// An unknown id reads as 0 in every column, so it does no damage and lasts zero
		// milliseconds.
		return row == null ? 0 : row[k];
	}

	static Skill cast(Actor caster, Actor target, int id, int level) {
		Skill skill = new Skill();
		skill.id = id;
		skill.caster = caster;
		skill.target = target;
		skill.startTime = Engine.now;
		skill.buffId = attr(id, 9);
		skill.setup(5, new int[] { Engine.toPixel(caster.fx), Engine.toPixel(caster.fy) });
		World.addActor(skill, 2);
		// Only a player's skill strikes here; a monster's skill acts later through update.
		if (caster instanceof Player) {
			skill.strike((Player) caster);
		}
		return skill;
	}

	// 主角的技能：按攻击和连击加成伤害目标，或范围内的怪物
	private void strike(Player player) {
		// Evaluated left to right with integer division: attack 50, power 150 and combo 20 give
		// 50*150/100 = 75, then 75*120/100 = 90.
		int damage = player.getAttack() * attr(id, 5) / 100 * (100 + player.getComboBonus()) / 100;
		int type = attr(id, 6);
		if (type == 0 || type == 4) {
			if (target instanceof Monster) {
				((Monster) target).hurt(damage);
			}
		} else if (type == 1) {
			int w = attr(id, 7);
			int h = attr(id, 8);
			// The area is centred on the caster, so x and y are its top-left corner.
			int x = Engine.toPixel(caster.fx) - w / 2;
			int y = Engine.toPixel(caster.fy) - h / 2;
			for (int i = World.monsterCount - 1; i >= 0; i--) {
				Monster monster = (Monster) World.monsters[i];
				// Each monster counts as a single point, and any monster with flag 4 set is
				// skipped.
				if (!monster.hasFlag(4) && Engine.intersects(x, y, w, h, Engine.toPixel(monster.fx), Engine.toPixel(monster.fy), 1, 1)) {
					monster.hurt(damage);
				}
			}
		}
	}

	int getId() {
		return id;
	}

	// 怪物的技能：把打击区（屏幕像素）发给主角，直到打中或到时
	void update() {
		if (hasFlag(4)) {
			return;
		}
		if (!done && caster instanceof Monster && target instanceof Player) {
			int w = attr(id, 7);
			int h = attr(id, 8);
			// Fields are 0, the box's left and top (centred 8 pixels above the caster), width,
			// height and damage (monster attack times power percent).
			int[] data = { 0, caster.screenX - w / 2, caster.screenY - 8 - h / 2, w, h, ((Monster) caster).attack * attr(id, 5) / 100 };
			((Player) target).handleMessage(new Message(100, data, this));
		}
		// The duration check runs even after a hit, so the skill stays alive until column 27's
		// time has passed.
		if (Engine.now - startTime >= attr(id, 27)) {
			finish();
		}
	}

	/**
	 * The count is ignored; any hit stops further messages from this skill.
	 */
	void hit(int n) {
		done = true;
	}

	void finish() {
		// Flag 4 makes World.update drop this skill from the actor list.
		setFlag(4, true);
	}

	boolean isFinished() {
		return hasFlag(4);
	}

	void draw() {
	}
}
