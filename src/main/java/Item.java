/*
 * A pickup lying on the map, plus static access to item data. ITEM rows are parsed once into
 * 23-int arrays and cached by id; an id with no row gives zeros with field 14 set to -1.
 * collectNearby hands items that overlap the player's pickup rectangle to the player, and drop
 * places a new item at a fixed-point position in the world.
 */
import java.util.Hashtable;

class Item extends Actor {
	private static Hashtable rows = new Hashtable();
	/**
	 * Read when the class is first loaded, from the POOL key of the BOX table.
	 */
	static int[] boxPool = ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("BOX").get("POOL"), 0, ",", 0);
	int itemId;

	// ITEM 表一行：3 攻 4 防 5 命中 6 暴击 7 闪避 9 幸运 10 hp 11 mp 12 分支 13 分支目标 14 技能
	// 16 价格 19 名字文字 22 需要等级；1 即时生效，2 可卖，8 可用
	static int[] data(int id) {
		Integer key = new Integer(id);
		int[] row = (int[]) rows.get(key);
		if (row == null) {
			row = new int[23];
			String s = (String) ResourceLoader.getInstance().loadTable("ITEM").get(String.valueOf(id));
			if (s != null) {
				int[] values = ResourceLoader.parseInts(s, 0, ",", 0);
				// Columns past 23 are dropped, and short rows leave the rest at 0.
				System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
			} else {
				row[14] = -1;
			}
			rows.put(key, row);
		}
		return row;
	}

	static int attr(int id, int k) {
		return data(id)[k];
	}

	// BOX 表：1..8 四段池区间，9..11 前三段的几率%
	static int boxAttr(int boxId, int k) {
		return ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("BOX").get(String.valueOf(boxId)), 0, ",", 0)[k];
	}

	static boolean isInstant(int id) {
		return attr(id, 1) == 1;
	}

	static boolean isSellable(int id) {
		return attr(id, 2) == 1;
	}

	static boolean isUsable(int id) {
		return attr(id, 8) == 1;
	}

	// 拾取范围内的地上物品交给主角
	static void collectNearby() {
		int[] rect = Player.getPickupRect();
		for (int i = 0; i < World.actors.size(); i++) {
			Object actor = World.actors.elementAt(i);
			if (actor instanceof Item) {
				Item item = (Item) actor;
				// The item box is built in screen coordinates; flag 4 is set only when pickUp
				// returns true, and items with that flag are skipped here and in draw.
				if (!item.hasFlag(4) && Engine.intersects(rect[0], rect[1], rect[2], rect[3], item.screenX + item.hitBox[0],
						item.screenY + item.hitBox[1], item.hitBox[2], item.hitBox[3]) && QuestManager.player.pickUp(item)) {
					item.setFlag(4, true);
				}
			}
		}
	}

	static Item drop(int type, int[] pos, int itemId, boolean flag) {
		Item item = new Item();
		item.itemId = itemId;
		// pos is fixed point; it is shifted down to pixels because setup places by pixels.
		item.setup(type, new int[] { Engine.toPixel(pos[0]), Engine.toPixel(pos[1]) });
		World.addActor(item, 1);
		return item;
	}

	void update() {
	}

	void draw() {
		if (!hasFlag(4)) {
			render();
		}
	}
}
