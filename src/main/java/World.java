/*
 * Owns the actors of the loaded map, sorted into player, NPC and monster lists, plus the map's
 * event areas. load clears everything and rebuilds it from a MAP table. Each update then resets
 * and updates every actor, drops any actor other than the player that has flag 4 set, refreshes
 * the lists, moves the camera, fires events and finally performs any pending map change. draw
 * paints tiles and then actors in list order.
 */
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

class World {
	static Vector actors = new Vector();
	/**
	 * Fixed capacity: a map must not hold more than 16 NPCs or 32 monsters.
	 */
	static Actor[] npcs = new Actor[16];
	static int npcCount;
	static Actor[] monsters = new Actor[32];
	static int monsterCount;
	static Player player;
	/**
	 * Each event row holds an area (x, y, width, height) followed by five values passed to
	 * runAction.
	 */
	private static int[][] events = new int[0][];
	private static boolean[] inside = new boolean[0];

	static void addActor(Actor actor, int layer) {
		actors.addElement(actor);
		if (actor instanceof Player) {
			player = (Player) actor;
		} else if (actor instanceof Npc) {
			npcs[npcCount++] = actor;
		} else if (actor instanceof Monster) {
			monsters[monsterCount++] = actor;
		}
	}

	// 读地图 MAP<id>：地块，A 行的角色（0 主角入口，1 NPC，2 怪物），E 行的事件区
	static void load(int mapId, int entry) {
		actors.removeAllElements();
		npcCount = 0;
		monsterCount = 0;
		player = null;
		Hashtable table = ResourceLoader.getInstance().loadTable("MAP" + mapId);
		TileMap.load(table);
		int entries = 0;
		String line;
		for (int i = 0; (line = (String) table.get("A" + i)) != null; i++) {
			int[] values = ResourceLoader.parseInts(line, 0, ",", 0);
			int[] args = new int[values.length - 1];
			System.arraycopy(values, 1, args, 0, args.length);
			if (values[0] == 0) {
				// Entries count player rows in order, so entry 1 selects the second row of kind 0.
				if (entries++ == entry) {
					Player.create(0, args);
				}
			} else if (values[0] == 1) {
				addActor(new Npc(args), 1);
			} else {
				addActor(new Monster(args), 1);
			}
		}
		int count = 0;
		// Counting stops at the first missing index, so E rows must be numbered without gaps.
		while (table.get("E" + count) != null) {
			count++;
		}
		events = new int[count][];
		inside = new boolean[count];
		for (int i = 0; i < count; i++) {
			events[i] = ResourceLoader.parseInts((String) table.get("E" + i), 0, ",", 0);
			// Starting as inside means an event under the spawn point fires only after the player
			// leaves it and comes back.
			inside[i] = true;
		}
		Game.mapId = mapId;
		// followPlayer dereferences player, which was reset to null above, so this entry must have
		// set it by now.
		followPlayer();
	}

	static void update() {
		for (int i = 0; i < actors.size(); i++) {
			((Actor) actors.elementAt(i)).updated = false;
		}
		Message.post(player);
		for (int i = 0; i < actors.size(); i++) {
			((Actor) actors.elementAt(i)).update();
		}
		boolean dropped = false;
		// Walking backwards keeps removal from shifting elements that are still to be checked.
		for (int i = actors.size() - 1; i >= 0; i--) {
			if (((Actor) actors.elementAt(i)).hasFlag(4) && !(actors.elementAt(i) instanceof Player)) {
				actors.removeElementAt(i);
				dropped = true;
			}
		}
		// The NPC and monster arrays are rebuilt only after a removal, in the same order as
		// actors.
		if (dropped) {
			npcCount = 0;
			monsterCount = 0;
			for (int i = 0; i < actors.size(); i++) {
				Actor actor = (Actor) actors.elementAt(i);
				if (actor instanceof Npc) {
					npcs[npcCount++] = actor;
				} else if (actor instanceof Monster) {
					monsters[monsterCount++] = actor;
				}
			}
		}
		followPlayer();
		checkEvents();
		// Runs last, so all of this frame's updates and events complete on the old map.
		if (Core.pendingMap >= 0) {
			Core.changeMap();
		}
	}

	// 主角走进事件区时触发一次，走出后再次有效
	private static void checkEvents() {
		int px = Engine.toPixel(player.fx);
		int py = Engine.toPixel(player.fy);
		for (int i = 0; i < events.length; i++) {
			int[] e = events[i];
			boolean in = Engine.intersects(e[0], e[1], e[2], e[3], px, py, 1, 1);
			if (in && !inside[i]) {
				player.runAction(new int[] { e[4], e[5], e[6], e[7], e[8] });
			}
			inside[i] = in;
		}
	}

	private static void followPlayer() {
		int x = Engine.toPixel(player.fx) - Engine.width / 2;
		int y = Engine.toPixel(player.fy) - Engine.height / 2;
		// Map 320 wide, screen 240, player at 300: 300-120 = 180, clamped to 80; a map narrower
		// than the screen clamps to 0.
		x = Math.max(0, Math.min(x, TileMap.mapWidth - Engine.width));
		y = Math.max(0, Math.min(y, TileMap.mapHeight - Engine.height));
		// Camera coordinates are stored shifted left by 8 bits.
		Core.cameraX = x << 8;
		Core.cameraY = y << 8;
	}

	static void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Engine.width, Engine.height);
		TileMap.draw(g);
		for (int i = 0; i < actors.size(); i++) {
			((Actor) actors.elementAt(i)).draw();
		}
	}

	static void showMessage(int type, int textId, int ms) {
		MessageBox.shared.open(Assets.text(textId), type, ms, false);
	}

	static void showDialog(int type, int textId, int speakerTextId, boolean modal) {
		// The speaker's name is shown in colour 2 and the text in colour 0 on the next line, for
		// 3000 ms.
		MessageBox.shared.open("\\2" + Assets.text(speakerTextId) + "\\0\n" + Assets.text(textId), type, 3000, modal);
	}
}
