/*
 * Menu scenes keyed by id, with one instance per id cached on first get. fill builds the title and
 * entries for the id, act carries out the chosen entry's id, and handleMessage adds buy/sell
 * switching in the shop before the usual menu keys. After act, the list is rebuilt only if this
 * panel is still on top.
 */
import java.util.Hashtable;

class Panel extends Scene {
	private static Hashtable panels = new Hashtable();

	private Panel(int id) {
		type = id;
	}

	static Scene get(int id) {
		Integer key = new Integer(id);
		Panel panel = (Panel) panels.get(key);
		if (panel == null) {
			panels.put(key, panel = new Panel(id));
		}
		return panel;
	}

	// 4 旅行，5 任务或商店，6 任务或锻造，15 回城，25 背包，33 商店（param 0 买，1 卖），42 死亡
	void fill() {
		Player player = QuestManager.player;
		switch (type) {
		case 4:
			clear("去哪里？");
			add("城镇", 0);
			add("野外", 1);
			break;
		case 5:
		case 6:
			clear(Assets.text(player.currentNpc.dialogId));
			add("任务", 1);
			add(type == 5 ? "商店" : "锻造", 2);
			break;
		case 15:
			clear("回城");
			add(Assets.text(Item.attr(700, 19)), 0);
			break;
		case 25:
			clear("背包");
			addBag(player);
			break;
		case 33:
			clear(param == 0 ? "商店：买（左右切换）" : "商店：卖（左右切换）");
			if (param == 0) {
				int[] list = ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("SHOP").get(String.valueOf(player.npcService)), 0, ",", 0);
				for (int i = 0; i < list.length; i++) {
					// Prices scale by priceRate percent: price 50 at rate 80 lists as 50 * 80 /
					// 100 = 40.
					add(Assets.text(Item.attr(list[i], 19)) + " $" + Item.attr(list[i], 16) * player.priceRate() / 100, list[i]);
				}
			} else {
				addBag(player);
			}
			break;
		case 42:
			clear("你倒下了");
			add("复活", 1);
			add("回城", 2);
			break;
		}
	}

	private void addBag(Player player) {
		// Bag entries carry the slot index, not the item id, so act looks the item up by slot;
		// there are six slots per bag row.
		for (int slot = 0; slot < 6 * Player.getBagRows(); slot++) {
			if (Player.itemAt(slot) > 0) {
				add(Assets.text(Item.attr(Player.itemAt(slot), 19)) + " x" + player.slotAmount(slot), slot);
			}
		}
	}

	void act(int id) {
		Player player = QuestManager.player;
		switch (type) {
		case 4:
			leave();
			Core.trigger(id, 0, 0, 0);
			break;
		case 5:
		case 6:
			leave();
			if (id == 1) {
				Scene.open(Scene.questBoard, 10, -1);
			} else if (type == 5) {
				Screens.open(33);
			} else {
				Scene.open(Scene.forgeBoard, 12, 0);
			}
			break;
		case 15:
			leave();
			break;
		case 25: {
			int itemId = Player.itemAt(id);
			// Item ids 100 to 399 are equipped; any other id is used.
			if (itemId >= 100 && itemId < 400) {
				player.equip(itemId);
			} else {
				player.useItemAt(id);
			}
			break;
		}
		case 33:
			if (param == 0) {
				player.buyItem(id, 1, Item.attr(id, 16) * player.priceRate() / 100);
			} else {
				player.sellItem(id << 1, player.slotAmount(id));
			}
			break;
		case 42:
			if (id == 1) {
				if (player.tryResurrect()) {
					player.revive(Player.maxHp, Player.maxMp);
					leave();
				} else {
					World.showMessage(3, 797, 1000);
				}
			} else {
				player.loseExp();
				leave();
				Game.switchScreen(1, 24, true);
			}
			break;
		}
		if (Game.scenes.current() == this) {
			build();
		}
	}

	public boolean handleMessage(Message message) {
		// Keys 3, 4, 10 and 12 each flip param between 0 and 1 and move the selection back to the
		// top.
		if (type == 33 && (Engine.isKeyReleased(3) || Engine.isKeyReleased(4) || Engine.isKeyReleased(10) || Engine.isKeyReleased(12))) {
			param = 1 - param;
			selected = 0;
			build();
			return true;
		}
		return super.handleMessage(message);
	}
}
