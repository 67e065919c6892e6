/*
 * Holds the player's state in static fields shared by every instance: stats, level and experience,
 * an id/amount bag, three equipment slots, four skill slots, eight buffs, accepted quests and two
 * small on-screen logs. The player also acts on that state each frame. create builds the actor and
 * initialize fills stats from the definition table, loads the save record once and then rebuilds
 * derived stats, so loadDefinition and loadLevelTable must have run first. handleMessage turns
 * keys and pointer presses into state changes, NPC interactions and skill casts. update advances
 * the state machine, moves through the tile map, levels up and ages the logs. The item, equipment
 * and quest methods all edit the shared static arrays and mark HUD or quest data dirty so it is
 * redrawn.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class Player extends Actor implements EventListener {
	/**
	 * Set true when a skill cast starts and false when the cast state ends; while it is true,
	 * incoming hits in handleMessage deal no damage.
	 */
	static boolean castingSkill = false;
	/**
	 * Level rows keyed by their own first column; column 1 is the cumulative experience for that
	 * level and columns 2 to 9 are the stat gains that levelUp adds.
	 */
	private static Hashtable levelTable;
	/**
	 * Set by updateNextLevelExp when no row exists past the current level; after that addExp
	 * ignores gains and canLevelUp returns false.
	 */
	private static boolean maxLevelReached = false;
	/**
	 * Derived stats, rebuilt by recalcStats as base value plus equipment bonus; hp and mp are
	 * current values kept in range by setHp and setMp.
	 */
	static int maxHp = 0;
	static int maxMp = 0;
	static int hp = 0;
	static int mp = 0;
	static int attack = 0;
	static int defense = 0;
	static int accuracy = 0;
	static int critical = 0;
	static int evasion = 0;
	static int luck = 0;
	/**
	 * Base stats come from the definition table on the first initialize or from the save, and
	 * levelUp grows them.
	 */
	static int baseMaxHp = 0;
	static int baseMaxMp = 0;
	static int baseAttack = 0;
	static int baseDefense = 0;
	static int baseAccuracy = 0;
	static int baseCritical = 0;
	static int baseEvasion = 0;
	static int baseLuck = 0;
	static int money = 0;
	static int level = 1;
	static int exp = 0;
	/**
	 * nextLevelExp is the cumulative total needed for the next level; currentLevelExp is the total
	 * at which the current level began.
	 */
	static int nextLevelExp = 0;
	static int currentLevelExp = 0;
	/**
	 * Four skill ids, where 0 or a negative value means empty; skill keys 7, 9, 13 and 15 map to
	 * slots 0 to 3.
	 */
	static int[] skillSlots = new int[4];
	/**
	 * Slot i holds buff id i+1. Here slot 0 scales speed, slots 1 and 3 block input and movement,
	 * slot 5 blocks input, slot 4 boosts experience, slot 6 blocks damage and slot 7 triggers
	 * autoPotion.
	 */
	private static Buff[] buffs = new Buff[8];
	int npcService = 0;
	/**
	 * 216 ints hold 108 slots of two ints each.
	 */
	private static int inventorySize = 216;
	/**
	 * Pairs of id then amount; a slot emptied by removal gets id -1 and amount 0, a never-used
	 * slot is 0 and 0.
	 */
	static int[] inventory = new int[inventorySize];
	private static int bagExpansions = 0;
	private static int bagRows;
	private static int bagSlots;
	/**
	 * Four base rows of six slots give 24 slots and 48 ints; at the limit of 14 expansions there
	 * are 18 rows, 108 slots and 216 ints, the full inventory array.
	 */
	private static int bagLength = (bagSlots = (bagRows = 4 + bagExpansions) * 6) << 1;
	/**
	 * Count of occupied slots, raised when addItem fills a new slot and lowered when a stack is
	 * emptied.
	 */
	static int itemCount;
	/**
	 * Index 0 holds ids 200 to 299, index 1 ids 100 to 199 and index 2 ids 300 to 399; unequipSlot
	 * leaves -1 behind.
	 */
	private static int[] equipment = new int[3];
	/**
	 * Each branch level stays within 0 to 5, as setBranchLevel enforces.
	 */
	private static int firstBranchLevel = 0;
	private static int secondBranchLevel = 0;
	private static int thirdBranchLevel = 0;
	/**
	 * Occupied-slot counts per id range: under 100, 100s, 200s and 300s, kept in step by addItem,
	 * removeItem and consumeItemAt.
	 */
	static int weaponCount;
	static int armorCount;
	static int accessoryCount;
	static int miscItemCount;
	private boolean busy = false;
	private boolean blocked = false;
	/**
	 * Four log lines, oldest first; addMessage appends and updateMessages drops the top line on a
	 * timer.
	 */
	static String[] messageLog = new String[4];
	private int messageId = 0;
	/**
	 * Shared by every message call; once a method sets 1000 or 700, later messages keep that
	 * value.
	 */
	private int messageDuration = 500;
	public boolean messageShown = false;
	/**
	 * Mode 1 collects nearby items on every idle input tick.
	 */
	static int pickupMode = 1;
	private static boolean pickupRequested = false;
	/**
	 * Left, top, width and height of the pickup square, refreshed by each update.
	 */
	private static int[] pickupRect = new int[4];
	private static int pickupRange = 0;
	/**
	 * Player definition values filled by loadDefinition and read by initialize, dashStep and
	 * setState.
	 */
	private static DataTable definition;
	private static boolean fullyRestored = false;
	public static boolean firstInit = true;
	public static boolean needsLoad = true;
	/**
	 * One-shot flag that makes the next learnSkill use the first empty slot instead of replacing a
	 * predecessor; loadSave sets it for saved skills.
	 */
	private boolean placeFreely = false;
	/**
	 * Result of the last bag-expansion attempt in useShopItem; buyItem reads it to decide whether
	 * to charge.
	 */
	private boolean bagExpanded = false;
	private static boolean itemFound = false;
	/**
	 * Set when a stack is emptied so compactInventory knows there are holes to close.
	 */
	private static boolean inventoryDirty = false;
	/**
	 * Lowest mp cost among skills placed by learnSkill; 0 means not yet set.
	 */
	private static int minSkillCost = 0;
	/**
	 * Mp cost of the skill whose key was last pressed; autoPotion keeps drinking until mp covers
	 * it.
	 */
	private static int lastSkillCost = 0;
	/**
	 * Cached skill counts where 0 means recompute; learnSkill clears both.
	 */
	private int skillCountCache = 0;
	private int basicSkillCountCache = 0;
	private long lastBuffTick = 0L;
	private boolean damaged = false;
	private int speedX;
	private int speedY;
	private int dirX;
	private int dirY;
	/**
	 * Start of the current cast, used for the skill duration check in update; 0 means no timer is
	 * running.
	 */
	private long skillStartTime;
	private long deathTime;
	/**
	 * Set by takeDamage and zeroed early in every update; draw shakes the sprite while it is
	 * non-zero.
	 */
	private int lastDamage;
	private static boolean reserved = false;
	/**
	 * Set at death when buff slot 7 was active, so the next initialize turns that buff back on.
	 */
	private static boolean keepAutoBuff;
	/**
	 * Closest live monster ahead, chosen by findTarget each update and used by targeted skills.
	 */
	private Monster target;
	private long messageTime;
	/**
	 * Also written by updateQuestNotices, so both timers share this field.
	 */
	private long lastUpdate;
	private Picture shadowImage;
	private Picture comboImage;
	boolean skillTriggered = false;
	/**
	 * True once the combo state is entered; the next idle input tick clears it.
	 */
	static boolean dashing;
	static int lastCost;
	private Skill activeSkill;
	private long[] skillCastTimes = new long[4]; // 所有技能释放时间
	private int comboCount;
	private Effect comboEffect;
	private int comboBonus;
	public Npc currentNpc;
	/**
	 * Accepted quest ids stored as Integers, at most six.
	 */
	private static Vector acceptedQuests;
	/**
	 * HUD text per quest id, at most six entries.
	 */
	private static Hashtable questTexts;
	/**
	 * Four-entry queue of accept and complete lines, aged by updateQuestNotices.
	 */
	public static String[] questNotices;
	private static long noticeTime = 0L;

	/**
	 * Adds the player to the world before initialize runs, so initialize works on an actor that is
	 * already registered; initialize ends by setting the idle state.
	 */
	public static Actor create(int type, int[] args) {
		Player player;
		(player = new Player()).setup(0, args);
		World.addActor(player, 0);
		player.initialize();
		return player;
	}

	/**
	 * Runs only once while definition is set. The DEFINE values fill the front of a 26-entry array
	 * and the ATTACK values follow straight after, so their combined length must not exceed 26 or
	 * arraycopy throws. initialize reads indexes 0 to 7, 12 and 13; dashStep reads indexes 14 to
	 * 18.
	 */
	public static void loadDefinition() {
		if (definition != null) {
			return;
		}
		definition = DataTable.create();
		ResourceLoader loader;
		Hashtable table = (loader = ResourceLoader.getInstance()).loadTable("MC");
		int[] values = new int[26];
		int[] defineValues = ResourceLoader.parseInts((String) table.get("DEFINE"), 0, ",", 0);
		int[] attackValues = ResourceLoader.parseInts((String) table.get("ATTACK"), 0, ",", 0);
		System.arraycopy(defineValues, 0, values, 0, defineValues.length);
		System.arraycopy(attackValues, 0, values, defineValues.length, attackValues.length);
		definition.setValues(values);
		loader.unload("MC");
	}

	/**
	 * Reads LVC rows named LV1 to LVn and keys each row by its own first column, not by its name;
	 * updateNextLevelExp assumes the keys run from 1 to n, since it treats the table size as the
	 * top level and looks up level plus one.
	 */
	public static void loadLevelTable() {
		if (levelTable == null) {
			levelTable = new Hashtable();
			ResourceLoader loader;
			Hashtable table = (loader = ResourceLoader.getInstance()).loadTable("EXP");
			int count = Integer.parseInt((String) table.get("LVC"));
			for (int i = 0; i < count; i++) {
				int[] row = ResourceLoader.parseInts((String) table.get("LV" + (i + 1)), 0, ",", 0);
				levelTable.put(new Integer(row[0]), row);
			}
			loader.unload("EXP");
		}
	}

	private static int[] levelData(int lvl) {
		return (int[]) levelTable.get(new Integer(lvl));
	}

	/**
	 * Order matters here. Buffs must exist before loadSave activates saved ones, and the save must
	 * be applied before the full restore and recalcStats so they see loaded stats. firstInit lets
	 * the definition defaults apply only on the first call, and needsLoad lets the record load
	 * only once, so later calls keep current progress.
	 */
	public final void initialize() {
		if (firstInit) {
			firstInit = false;
			baseMaxHp = definition.values[0];
			baseMaxMp = definition.values[1];
			baseAttack = definition.values[2];
			baseDefense = definition.values[3];
			baseAccuracy = definition.values[4];
			baseCritical = definition.values[7];
			baseEvasion = definition.values[5];
			baseLuck = definition.values[6];
			money = definition.values[13];
			pickupRange = definition.values[12];
		}
		QuestManager.player = this;
		if (acceptedQuests == null) {
			acceptedQuests = new Vector();
		}
		createBuffs();
		if (needsLoad) {
			loadSave();
			needsLoad = false;
		}
		// A player on map 0 area 0, or one with no hp left, starts at full hp and mp.
		if (Game.mapId == 0 && Game.areaId == 0 || hp <= 0) {
			restoreFull(true);
		}
		recalcStats();
		updateNextLevelExp(level);
		updateCurrentLevelExp(level);
		// Turns back on the slot 7 buff that was active at death (see state 5 in update).
		if (keepAutoBuff && buffs[7] != null) {
			buffs[7].active = 1;
		}
		lastDirection = 0;
		actionId = 0;
		actionMode = 0;
		deathTime = 0L;
		skillStartTime = 0L;
		speedX = 0;
		speedY = 0;
		dirX = 0;
		dirY = 0;
		activeSkill = null;
		setState(0);
	}

	/**
	 * Each row adds six slots, and at most 14 rows can be added in total. Example: 2 expansions
	 * give 6 rows, 36 slots and a bagLength of 72. Zero, negative or over-limit requests change
	 * nothing and return false.
	 */
	private boolean expandBag(int rows) {
		if (rows <= 0 || bagExpansions + rows > 14) {
			return false;
		}
		bagExpansions += rows;
		bagLength = (bagSlots = (bagRows = 4 + bagExpansions) * 6) << 1;
		return true;
	}

	public static int getBagRows() {
		return bagRows;
	}

	public static int getBagExpansions() {
		return bagExpansions;
	}

	/**
	 * Rebuilds each derived stat from its base value plus the summed bonus of the three equipped
	 * items; current hp and mp are not clamped here, so equip does that itself afterwards.
	 */
	private void recalcStats() {
		maxHp = baseMaxHp + equipmentBonus()[0];
		Hud.statsDirty = true;
		maxMp = baseMaxMp + equipmentBonus()[1];
		Hud.statsDirty = true;
		attack = baseAttack + equipmentBonus()[2];
		defense = baseDefense + equipmentBonus()[3];
		accuracy = baseAccuracy + equipmentBonus()[4];
		evasion = baseEvasion + equipmentBonus()[5];
		critical = baseCritical + equipmentBonus()[7];
		luck = baseLuck + equipmentBonus()[6];
	}

	/**
	 * Computes the maxima directly instead of reading maxHp and maxMp, so the result is right even
	 * before recalcStats has run.
	 */
	private void restoreFull(boolean flag){
		setHp(baseMaxHp + equipmentBonus()[0]);
		setMp(baseMaxMp + equipmentBonus()[1]);
		fullyRestored=true;
	}

	/**
	 * Heals through setHp and setMp, which clamp to the maxima, but adds the other item columns
	 * straight onto the derived stats; recalcStats rebuilds those from base plus equipment, so
	 * these additions last only until its next call. Ids of 0 or below do nothing.
	 */
	private void applyItemEffect(int itemId, boolean flag){
		if(itemId>0){
			setHp(hp + Item.data(itemId)[10]);
			setMp(mp + Item.data(itemId)[11]);
			attack += Item.data(itemId)[3];
			defense += Item.data(itemId)[4];
			accuracy += Item.data(itemId)[5];
			evasion += Item.data(itemId)[7];
			critical += Item.data(itemId)[6];
			luck += Item.data(itemId)[9];
		}
	}

	/**
	 * Reorders one item's data columns into the eight-entry bonus layout: 0 hp, 1 mp, 2 attack, 3
	 * defense, 4 accuracy, then indexes 5, 6 and 7 from columns 6, 9 and 7. An id of 0 or less,
	 * including the -1 of an empty equipment slot, yields all zeros.
	 */
	private static int[] itemBonus(int itemId) {
		int[] bonus = new int[8];
		if (itemId<=0){
			return bonus;
		}
		bonus[0] = Item.data(itemId)[10];
		bonus[1] = Item.data(itemId)[11];
		bonus[2] = Item.data(itemId)[3];
		bonus[3] = Item.data(itemId)[4];
		bonus[4] = Item.data(itemId)[5];
		bonus[7] = Item.data(itemId)[7];
		bonus[5] = Item.data(itemId)[6];
		bonus[6] = Item.data(itemId)[9];
		return bonus;
	}
	
	/**
	 * Sums the bonuses of the three equipped items entry by entry; the array is built fresh on
	 * every call, and recalcStats calls this once per stat.
	 */
	private int[] equipmentBonus(){
		int[] total = new int[8];
		int[][] parts = {itemBonus(equippedWeapon(0)),itemBonus(equippedArmor(0)),itemBonus(equippedAccessory(0))};
		for (int i = 0; i < total.length; i++) {
			total[i]=parts[0][i]+parts[1][i]+parts[2][i];
		}
		return total;
	}
	
	/**
	 * With no record, a new game starts with fixed starter equipment and five skills, and
	 * firstPlay is set so update can later take that gear away. Otherwise the record is read field
	 * by field in a fixed order, so this sequence must stay in step with how the record was
	 * written.
	 */
	private void loadSave() {
		byte record[];
		if ((record = Core.loadRecord()) == null) {
			equipment[1] = 106;
			equipment[0] = 206;
			equipment[2] = 306;
			Game.firstPlay=true;
			learnSkill(3);
			learnSkill(2);
			learnSkill(4);
			learnSkill(1);
			learnSkill(5);
			return;
		}
		Core.beginRead(record, 5);
		// Widths vary: level is a byte, exp and the hp and mp bases are ints, attack and defense
		// are shorts, and the other four stats are single bytes.
		level = Core.readByte();
		exp = Core.readInt();
		baseMaxHp = Core.readInt();
		Hud.statsDirty = true;
		baseMaxMp = Core.readInt();
		Hud.statsDirty = true;
		baseAttack = Core.readShort();
		baseDefense = Core.readShort();
		baseAccuracy = Core.readByte();
		baseEvasion = Core.readByte();
		baseLuck = Core.readByte();
		baseCritical = Core.readByte();
		money = Core.readInt();
		// Eight buff bytes follow; a zero byte leaves its buff alone, and any other value
		// activates the buff in slot value minus one.
		for (int k = 0; k < buffs.length; k++) {
			activateBuff(Core.readByte());
		}

		// A non-zero saved skill sets placeFreely, so learnSkill drops it into the next empty slot
		// instead of replacing its predecessor, which keeps the saved slot order.
		for (int l = 0; l < skillSlots.length; l++) {
			byte skillId;
			if ((skillId = Core.readByte()) != 0) {
				placeFreely = true;
			}
			learnSkill(skillId);
		}

		// Bag rows are restored before the items so bagLength is large enough for every saved
		// stack.
		expandBag(Core.readByte());
		// All 108 slots are stored as an id short and an amount byte; addItem skips empty entries
		// and merges repeats, so the bag comes back packed even if the saved one had holes.
		for (int slot = 0; slot < 108; slot++) {
			addItem(Core.readShort(), Core.readByte());
		}

		setBranchLevel(0, Core.readByte());
		setBranchLevel(1, Core.readByte());
		setBranchLevel(2, Core.readByte());
		equipment[0] = Core.readShort();
		equipment[1] = Core.readShort();
		equipment[2] = Core.readShort();
		// Six quest ids close the record. Known quests are accepted again without a notice, and
		// setStatus is applied to every stored id.
		int quests[] = new int[6];
		Core.readInts(quests, 0, quests.length);
		if (acceptedQuests != null && acceptedQuests.size() > 0) {
			acceptedQuests.removeAllElements();
		}
		for (int i = 0; i < quests.length; i++) {
			if (QuestManager.getQuest(quests[i]) != null) {
				acceptQuest(quests[i], false);
			}
			QuestManager.setStatus(quests[i], 4);
		}
		QuestManager.refresh();
		Core.endRead();
	}

	/**
	 * Clears current stats, level, skills, bag, equipment, buffs and quests by replacing the
	 * arrays; base stats, money, bag expansions, branch levels and the per-range item counters
	 * keep their values.
	 */
	public final void resetData() {
		hp = 0;
		mp = 0;
		attack = 0;
		defense = 0;
		accuracy = 0;
		critical = 0;
		evasion = 0;
		luck = 0;
		level = 1;
		exp = 0;
		itemCount = 0;
		skillSlots = new int[4];
		inventory = new int[inventorySize];
		equipment = new int[3];
		buffs = new Buff[8];
		acceptedQuests = null;
		refreshQuestHud();
	}

	/**
	 * Scans only the first bagLength ints, two at a time, so slots beyond the current bag size are
	 * never checked; ids outside 1 to 599 always count as absent.
	 */
	public static boolean hasItem(int itemId) {
		if (itemId <= 0 || itemId >= 600) {
			return false;
		}

		for (int i = 0; i < bagLength; i += 2) {
			if (inventory[i] == itemId) {
				return true;
			}
		}

		return false;
	}

	// 获取背包里某Item的数量
	public static int countItem(int itemId) {
		// Adds up every stack with that id, since ids below 100 can be split over several stacks
		// of up to five.
		int i = 0;
		for (int j = 0; j < bagLength; j += 2) {
			if (inventory[j] == itemId) {
				i += inventory[j + 1];
			}
		}

		return i;
	}

	/**
	 * Takes a slot number, not an array index: slot 3 reads the amount at index 7. Slots outside
	 * the current bag return 0.
	 */
	public final int slotAmount(int slot) {
		int i;
		if ((i = slot << 1) < 0 || i > bagLength - 1 || !isItemIndex(i)) {
			return 0;
		}
		return inventory[i + 1];
	}

	/**
	 * Applies a shop purchase that takes effect at once, amount times, and returns whether buyItem
	 * should charge. Item 99 adds amount bag rows in one go and reports through bagExpanded; item
	 * 700 is refused on map 0.
	 */
	private boolean useShopItem(int itemId, int amount) {
		if (itemId == 99) {
			if (expandBag(amount)) {
				bagExpanded = true;
				messageId = 942;
				Game.refreshBag();
			} else {
				bagExpanded = false;
				messageId = 943;
			}
			messageShown = true;
			World.showMessage(3, messageId, messageDuration);
			return bagExpanded;
		}
		if (itemId == 700 && Game.mapId == 0) {
			messageId = 129;
			World.showMessage(3, messageId, messageDuration);
			return false;
		}
		int branch = 0;
		int branchTarget = 0;
		for (int j = 0; j < amount; j++) {
			// Item 98 takes its branch and target level from item attributes 12 and 13 and goes on
			// only when the target is exactly one above that branch's level. Example: with the
			// first branch at 2, target 3 gives k 1 and succeeds, target 2 gives k 2 and target 5
			// gives k 3; the last two return false.
			if (itemId == 98) {
				branch = Item.attr(itemId, 12);
				branchTarget = Item.attr(itemId, 13);
				boolean unlocked;
				if (branch < 3 && branchTarget >= 0 && branchTarget <= 5) {
					int k = 0;
					switch (branch) {
					case 0:
						if (branchTarget - firstBranchLevel == 1) {
							k = 1;
						}else if (branchTarget>firstBranchLevel+1){
							k = 3;
						}else if (branchTarget <= firstBranchLevel) {
							k = 2;
						}
						break;

					case 1:
						if (branchTarget - secondBranchLevel == 1) {
							k = 1;
						}else if (branchTarget>secondBranchLevel+1){
							k = 3;
						}else if (branchTarget <= secondBranchLevel) {
							k = 2;
						}
						break;

					case 2:
						if (branchTarget - thirdBranchLevel == 1) {
							k = 1;
						}else if (branchTarget>thirdBranchLevel+1){
							k = 3;
						}else if (branchTarget <= thirdBranchLevel) {
							k = 2;
						}
						break;

					default:
						break;
					}
					// Each outcome shows its own message; for k 0 and 3 the message id depends on
					// the target level.
					switch (k) {
					case 0:
					case 3:
						messageId = branchTarget + 123 - 2;
						break;
					case 1:
						messageId = 131;
						break;
					case 2:
						messageId = 130;
						break;
					default:
						break;
					}
					World.showMessage(3, messageId, messageDuration);
					unlocked = k == 1;
				} else {
					unlocked = false;
				}
				if (!unlocked) {
					return false;
				}
			}
			// Ids 70 to 79 apply their effect once per unit bought.
			if (itemId >= 70 && itemId <= 79) {
				applyItemEffect(itemId, true);
				continue;
			}
			if (itemId >= 98 && itemId <= 97) {
				if (itemId == 98) {
					levelUpBy(1);
					continue;
				}
				if (itemId == 97) {
					levelUpBy(5);
				}
				continue;
			}
			if (itemId >= 80 && itemId <= 97) {
				// Item 95 with buff slot 7 inactive casts the skill in item column 14, marks the
				// buff active with that skill's start time and returns at once, so the rest of the
				// amount is not applied.
				if (itemId == 95 && buffs[7].active == 0) {
					if (buffs[7] == null)
						continue;
					Skill skill = Skill.cast(this, this, Item.data(itemId)[14], 1);
					buffs[7].active = 1;
					buffs[7].startTime = skill.startTime;
					messageId = 941;
					messageDuration = 700;
					messageShown = true;
					World.showMessage(3, messageId, messageDuration);
					return true;
				}
				// While buff slot 7 is active, items 80 to 97 go into the bag instead of being
				// used.
				if (buffs[7].active == 1) {
					addItem(itemId, 1);
					messageId = 945;
					World.showMessage(3, messageId, messageDuration);
				}
				continue;
			}
			// Reached for item 98 only after the branch check above has passed, so the new level
			// is exactly one step up.
			if (itemId == 98) {
				setBranchLevel(branch, branchTarget);
				continue;
			}
			if (itemId == 700) {
				useTownScroll();
				continue;
			}
			// Boxes 65 to 68 are opened one per unit.
			if (itemId >= 65 && itemId <= 68) {
				openBox(itemId);
			}
		}
		return true;
	}

	/**
	 * Uses one unit of an item found by id anywhere in the bag; autoPotion and tryResurrect go
	 * through here. Item attribute 14 names a skill, and nothing is consumed if that skill or one
	 * of its two predecessors is already learned, or if its predecessor is not in a slot.
	 */
	private void useItemById(int itemId) {
		if (itemId == 700 && Game.mapId == 0) {
			messageId = 129;
			World.showMessage(3, messageId, messageDuration);
			return;
		}
		int i = Item.attr(itemId, 14);
		if (isSkillLearned(i)) {
			return;
		}
		if (!canLearnSkill(i)) {
			return;
		}
		if (consumeItem(itemId, 1)) {
			if (itemId >= 70 && itemId <= 79) {
				applyItemEffect(itemId, true);
			} else if (itemId >= 98 && itemId <= 97) {
				if (itemId == 98) {
					levelUpBy(1);
				} else if (itemId == 97) {
					levelUpBy(5);
				}
			} else {
				// Ids 80 to 97 teach the skill from attribute 14 once the item has been consumed.
				if (itemId >= 80 && itemId <= 97) {
					learnSkill(i);
					return;
				}
				if (itemId != 98) {
					if (itemId == 700) {
						useTownScroll();
					} else if (itemId >= 65 && itemId <= 68) {
						openBox(itemId);
					} else if (itemId == 99) {
						messageShown = true;
						if (expandBag(1)) {
							messageId = 631;
							Game.refreshBag();
						} else {
							messageId = 632;
						}
						World.showMessage(3, messageId, messageDuration);
					}

				}
			}
		}
	}

	/**
	 * Uses one unit from a given bag slot, where slot times two is its index. Ids 1 to 60, and any
	 * id outside the usable groups 65-68, 70-79, 80-97, 98, 99 and 700, only show the not-usable
	 * message.
	 */
	public final void useItemAt(int slot) {
		int index;
		if ((index = slot << 1) < 0 || index > bagLength - 1 || !isItemIndex(index)) {
			return;
		}
		int i = inventory[index];
		if (!(i <= 60 && i > 0)) {
			if (!(i >= 70 && i <= 79 || i == 98 || i >= 80
					&& i <= 97 || i == 700 || i == 99 || i >= 65 && i <= 68)) {
				messageId = 793;
				World.showMessage(3, messageId, messageDuration);
			} else {
				if (i == 700 && Game.mapId == 0) {
					messageId = 129;
					World.showMessage(3, messageId, messageDuration);
					return;
				}
				// The same skill checks as in useItemById, made before consuming so a blocked item
				// stays in the bag.
				int j = Item.attr(i, 14);
				if (isSkillLearned(j)) {
					return;
				}
				if (!canLearnSkill(j)) {
					return;
				}
				// consumeItemAt takes from this exact stack, so the branches below run only after
				// one unit is gone.
				if (consumeItemAt(index, 1)) {
					if (i >= 70 && i <= 79) {
						applyItemEffect(i, true);
					} else if (i == 98) {
						if (i == 98) {
							levelUpBy(1);
						} else if (i == 97) {
							levelUpBy(5);
						}
					} else if (i >= 80 && i <= 97){
						// Item 95 with buff slot 7 inactive turns that buff on by casting the
						// item's skill instead of learning a skill.
						if (i == 95 && buffs[7].active == 0) {
							if (buffs[7] == null) {
								return;
							}
							Skill skill = Skill.cast(this, this, Item.data(i)[14], 1);
							buffs[7].active = 1;
							buffs[7].startTime = skill.startTime;
							messageId = 941;
							World.showMessage(3, messageId, messageDuration);
							return;
						}
						learnSkill(j);
					}else if (i == 98){
						setBranchLevel(0,0);
					}else if (i == 700){
						useTownScroll();
					}else if (i >= 65 && i <= 68){
						openBox(i);
					} else if (i == 99) {
						messageShown = true;
						if (expandBag(1)) {
							messageId = 631;
							Game.refreshBag();
						} else {
							messageId = 632;
							addItem(i, 1);
						}
						World.showMessage(3, messageId, messageDuration);
					}
				}
			}
		} else {
			messageId = 793;
			World.showMessage(3, messageId, messageDuration);
		}
	}

	/**
	 * Rolls Engine.random(0, 100) against chance columns 9, 10 and 11, taken cumulatively, to pick
	 * one of four id ranges, then picks an index into Item.boxPool from that range. Example:
	 * chances 50, 30 and 15 send rolls under 50 to range one, 50 to 79 to range two, 80 to 94 to
	 * range three and the rest to range four. The prize goes through giveItem, is announced, and
	 * the game is saved.
	 */
	private boolean openBox(int boxId) {
		if (!(boxId >= 65 && boxId <= 68)) {
			return false;
		}
		int itemId = 0;
		int firstChance = Item.boxAttr(boxId, 9);
		int secondChance = Item.boxAttr(boxId, 10);
		int thirdChance = Item.boxAttr(boxId, 11);
		int roll;
		int from;
		int to;
		if ((roll = Engine.random(0, 100)) < firstChance) {
			from = Item.boxAttr(boxId, 1);
			to = Item.boxAttr(boxId, 2);
		} else if (roll < firstChance + secondChance) {
			from = Item.boxAttr(boxId, 3);
			to = Item.boxAttr(boxId, 4);
		} else if (roll < firstChance + secondChance + thirdChance) {
			from = Item.boxAttr(boxId, 5);
			to = Item.boxAttr(boxId, 6);
		} else {
			from = Item.boxAttr(boxId, 7);
			to = Item.boxAttr(boxId, 8);
		}
		int pick;
		// The lower bound is lowered by one before indexing the pool; an index past the pool's end
		// leaves the prize id at 0.
		if ((pick = Engine.random(from - 1, to)) < Item.boxPool.length) {
			itemId = Item.boxPool[pick];
		}
		giveItem(itemId, 1);
		int nameId = Item.attr(itemId, 19);
		messageId = 108;
		messageDuration = 1000;
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("获得:");
		buffer.append("\\6" + Assets.text(nameId) + "\\0\n");
		buffer.append(Assets.text(775));
		messageDuration = 1000;
		Core.save();
		showNotice(buffer.toString(), messageDuration);
		return true;
	}

	/**
	 * Takes a slot number, not an array index.
	 */
	public static boolean isTownScroll(int slot) {
		return inventory[slot << 1] == 700;
	}

	/**
	 * Leaves the current scene, posts a message to whichever scene is current afterwards, shows
	 * panel 15, switches screens and logs the scroll as lost; with no current scene nothing
	 * happens.
	 */
	private void useTownScroll() {
		Scene scene;
		if ((scene = Game.scenes.current()) == null) {
			return;
		}
		scene.leave();
		Message.post(Game.scenes.current());
		((Panel) Panel.get(15)).show();
		Game.switchScreen(25, 24, true);
		addMessage(Assets.text(Item.data(700)[19]) + "\\1x1", 2);
	}

	/**
	 * Takes a raw array index, not a slot number as useItemAt does. Unsellable items show a
	 * message; otherwise money rises by the column 16 price times amount, but only if the stack
	 * held that many.
	 */
	public final void sellItem(int index, int amount) {
		int itemId = inventory[index];
		boolean sellable;
		if (!(sellable = Item.isSellable(itemId))) {
			messageId = 810;
			World.showMessage(3, messageId, messageDuration);
		}
		if (!sellable) {
			return;
		}
		if (index < 0 || index > bagLength - 1 || !isItemIndex(index)) {
			return;
		}
		int price = Item.data(inventory[index])[16];
		if (consumeItemAt(index, amount)) {
			money = money + price * amount;
		}
	}

	/**
	 * Items that may be owned only once (see isAlreadyOwned) are refused with a message. When the
	 * bag is full the item is dropped within five pixels of the player instead; positions are
	 * stored shifted left by 8.
	 */
	public final void giveItem(int itemId, int amount) {
		if (isAlreadyOwned(itemId)) {
			messageShown = true;
			World.showMessage(3, 790, 500);
		} else if (addItem(itemId, amount)) {
			addMessage(Assets.text(Item.data(itemId)[19]) + "\\1x" + amount, 1);
			QuestManager.refresh();
		} else {
			int position[] = new int[3];
			position[0] = (Engine.toPixel(fx) + Engine.random(-5, 5)) << 8;
			position[1] = (Engine.toPixel(fy) + Engine.random(-5, 5)) << 8;
			position[2] = 0;
			Item.drop(102, position, itemId, true);
		}
	}

	/**
	 * Adds one unit of the ground item and logs it; on false nothing is added.
	 */
	public final boolean pickUp(Item item) {
		if (addItem(item.itemId, 1)) {
			addMessage(Assets.text(Item.data(item.itemId)[19]), 1);
			QuestManager.refresh();
			return true;
		}
		return false;
	}
	public static int[] getPickupRect() {
		return pickupRect;
	}

	/**
	 * Used up on the next idle input tick in handleMessage, which collects nearby items and skips
	 * the attack and NPC checks for that tick.
	 */
	public static void requestPickup() {
		pickupRequested = true;
	}

	/**
	 * Prefixes text by type: 1 obtained, 2 lost, 4 and 5 experience and money gained, 6 and 7
	 * experience lost, 8 equipped, 9 money lost; other types add no prefix. The four-line log
	 * fills from the top, and once full every line moves up one and the new text goes last,
	 * dropping the oldest.
	 */
	public final void addMessage(String s, int type) {
		String prefix = "";
		switch (type) {
		default:
			break;

		case 1:
			prefix = "获得：";
			break;

		case 2:
			prefix = "失去：";
			break;

		case 4:
			prefix = "获得经验：\\3";
			break;

		case 5:
			prefix = "获得金钱：\\3";
			break;

		case 6:
			prefix = "失去经验：\\1";
			break;

		case 7:
			prefix = "失去经验：\\1";
			break;

		case 8:
			prefix = "装备了\\1";
			break;

		case 9:
			prefix = "失去金钱：\\3";
			break;

		case 0:
			prefix = "";
			break;
		}
		// The expiry clock in updateMessages starts from the first line added to an empty log.
		if (messageLog[0] == null) {
			messageTime = Engine.now;
		}
		for (int j = 0; j < messageLog.length; j++) {
			if (messageLog[j] == null) {
				messageLog[j] = prefix+s;
				return;
			}
		}

		for (int k = 0; k < messageLog.length; k++) {
			if (k == messageLog.length - 1) {
				messageLog[k] = prefix+s;
			} else {
				messageLog[k] = messageLog[k + 1];
			}
		}
	}
	/**
	 * Drops the top line every 1200 ms. The first call with a non-empty log sets lastUpdate to
	 * messageTime and later calls use Engine.now; once 1200 ms have passed since messageTime the
	 * log shifts up and the clock restarts. Example: lines added at 0 ms leave at about 1200, 2400
	 * and so on. An empty log resets lastUpdate to 0.
	 */
	private void updateMessages() {
		if (messageLog[0] == null) {
			lastUpdate = 0L;
			return;
		}
		if (lastUpdate == 0L) {
			lastUpdate = messageTime;
		} else {
			lastUpdate = Engine.now;
		}
		if (lastUpdate - messageTime >= 1200L) {
			messageTime = lastUpdate;
			for (int i = 0; i < messageLog.length; i++) {
				if (i == messageLog.length - 1) {
					messageLog[i] = null;
				} else {
					messageLog[i] = messageLog[i + 1];
				}
			}

		}
		lastUpdate = Engine.now;
	}
	/**
	 * Empties the log; update calls it when the death screen opens.
	 */
	private static void clearMessages() {
		if (messageLog == null) {
			return;
		}
		for (int i = 0; i < messageLog.length; i++) {
			messageLog[i] = null;
		}
	}

	/**
	 * Ids below 100 stack up to five per slot, other ids one per slot. The loop first tries a
	 * matching stack with room, otherwise it takes the first slot whose amount is 0, which
	 * includes slots emptied to id -1. Overflow past a stack's limit is added recursively, so 7 of
	 * id 70 in an empty bag give stacks of 5 and 2. Returns false for bad ids or amounts, or when
	 * no slot was found.
	 */
	private boolean addItem(int itemId, int amount) {
		if (itemId <= 0 || itemId >= 600 || amount <= 0) {
			return false;
		}
		int stackLimit = 1;
		if (itemId < 100) {
			stackLimit = 5;
		}
		int index = 0;
		while (index < bagLength) {
			// total is read before the match test; for an empty slot it equals amount, since that
			// slot holds 0.
			int total = inventory[index + 1] + amount;
			if (itemId == inventory[index] && inventory[index + 1] < stackLimit) {
				if (total > stackLimit) {
					// Before spilling an overflow, an occupied last slot means the rest cannot
					// fit, so nothing is merged and false is returned.
					if (inventory[bagLength - 1] > 0) {
						return false;
					}
					inventory[index + 1] = stackLimit;
					addItem(itemId, total - stackLimit);
				} else {
					inventory[index + 1] += amount;
				}
				break;
			}
			// index moves onto the amount entry; a non-zero amount means the slot is taken, and a
			// second increment moves on to the next slot's id.
			index++;
			if (inventory[index] != 0) {
				index++;
				continue;
			}
			inventory[index - 1] = itemId;
			if (total > stackLimit) {
				inventory[index] = stackLimit;
				addItem(itemId, total - stackLimit);
			} else {
				inventory[index] += amount;
			}
			// Counters rise only when a new slot is filled, not when an existing stack grows.
			itemCount ++;
			if (itemId >= 0 && itemId < 100){
				miscItemCount ++;
			}else if(itemId>=100&&itemId<200){
				armorCount ++;
			}else if (itemId >= 200 && itemId < 300) {
				weaponCount ++;
			}else if (itemId >= 300 && itemId < 400){
				accessoryCount ++;
			}
			break;
		}

		// Running past the end of the bag logs a blank line followed by the bag-full text.
		if (index >= bagLength) {
			addMessage("", 0);
			messageId = 787;
			addMessage(Assets.text(messageId), 0);
			return false;
		}
		QuestManager.inventoryChanged = true;
		return true;
	}

	/**
	 * Slot numbers up to 107 read the id whatever the current bag size; later slots read 0.
	 */
	public static int itemAt(int slot) {
		int k = slot << 1;
		if (slot < 108) {
			return inventory[k];
		} else {
			return 0;
		}
	}

	/**
	 * Skill attribute 29 names the skill this one replaces. With a negative predecessor, or with
	 * placeFreely set, the skill goes into the first slot holding 0 or less; otherwise it replaces
	 * the slot holding its predecessor, and a predecessor of 0 matches the first slot holding
	 * exactly 0. Unknown or already learned skills return false. Attribute 4, the mp cost checked
	 * when casting, can lower minSkillCost.
	 */
	private boolean learnSkill(int skillId) {
		if (!Skill.table.containsKey(new Integer(skillId))) {
			return false;
		}
		if (isSkillLearned(skillId)) {
			return false;
		}
		boolean learned = false;
		int previous = 0;
		if (placeFreely) {
			placeFreely = false;
			previous = -1;
		} else {
			previous = Skill.attr(skillId, 29);
		}
		for (int l = 0; l < skillSlots.length; l++) {
			if (previous < 0) {
				if (skillSlots[l] <= 0) {
					skillSlots[l] = skillId;
					int cost = Skill.attr(skillId, 4);
					if (minSkillCost > cost || minSkillCost == 0) {
						minSkillCost = cost;
					}
					learned = true;
					break;
				}
				continue;
			}
			if (previous == skillSlots[l]) {
				skillSlots[l] = skillId;
				int cost = Skill.attr(skillId, 4);
				if (minSkillCost > cost || minSkillCost == 0) {
					minSkillCost = cost;
				}
				learned = true;
				break;
			}
		}

		// No announcement while the save is still loading.
		if (learned && !needsLoad) {
			messageId = 773;
			messageDuration = 1000;
			World.showMessage(3, messageId, messageDuration);
		}
		basicSkillCountCache = 0;
		skillCountCache = 0;
		return learned;
	}

	/**
	 * A skill counts as learned when a slot holds it, or when it is one of up to two steps back
	 * along the attribute 29 chain of a slotted skill. Example: a slot holding C, whose
	 * predecessor is B, whose predecessor is A, makes A, B and C all learned. Negative ids are
	 * never learned, and a hit shows message 792 except during loading.
	 */
	private boolean isSkillLearned(int skillId) {
		if (skillId < 0) {
			return false;
		}
		boolean learned = false;
		for (int j = 0; j < skillSlots.length; j++) {
			if (skillSlots[j] <= 0) {
				continue;
			}
			if (skillSlots[j] == skillId) {
				learned = true;
				break;
			}
			int current = skillSlots[j];
			int previous[] = new int[2];
			for (int l = 0; l < previous.length; l++) {
				int prev;
				if ((prev = Skill.attr(current, 29)) > 0) {
					previous[l] = Skill.attr(current, 29);
					current = prev;
				}
			}
			for (int k = 0; k < previous.length; k++) {
				if (previous[k] == skillId) {
					learned = true;
					break;
				}
			}
			if (learned) {
				break;
			}
		}

		if (learned && !needsLoad) {
			messageId = 792;
			World.showMessage(3, messageId, messageDuration);
		}
		return learned;
	}

	/**
	 * Negative ids and skills with a negative predecessor are always allowed; otherwise the
	 * predecessor must be in a slot, or the refusal message is shown.
	 */
	private boolean canLearnSkill(int skillId) {
		if (skillId < 0) {
			return true;
		}
		int previous = Skill.attr(skillId, 29);
		for (int l = 0; l < skillSlots.length; l++) {
			if (previous < 0) {
				return true;
			}
			if (previous == skillSlots[l]) {
				return true;
			}
		}

		messageId = 788;
		World.showMessage(3, messageId, messageDuration);
		return false;
	}

	/**
	 * The cache uses 0 to mean not computed, so with no skills the slots are scanned again on
	 * every call.
	 */
	public final int skillCount() {
		if (skillCountCache > 0) {
			return skillCountCache;
		}
		int i = 0;
		for (int j = 0; j < skillSlots.length; j++) {
			if (skillSlots[j] > 0) {
				i++;
			}
		}

		skillCountCache = i;
		return i;
	}

	/**
	 * Counts slotted skills with ids 1 to 99, cached in the same way.
	 */
	public final int basicSkillCount() {
		if (basicSkillCountCache > 0) {
			return basicSkillCountCache;
		}
		int i = 0;
		for (int j = 0; j < skillSlots.length; j++) {
			int k = skillSlots[j];
			if (k > 0 && k < 100) {
				i++;
			}
		}

		basicSkillCountCache = i;
		return i;
	}

	public static int skillAt(int slot) {
		if (slot < skillSlots.length) {
			return skillSlots[slot];
		}
		return 0;
	}

	/**
	 * Fills only null slots, so buffs kept across calls to initialize keep their state; slot i
	 * gets buff id i+1, which activateBuff relies on.
	 */
	private static void createBuffs() {
		for (int i = 0; i < buffs.length; i++) {
			if (buffs[i] == null) {
				buffs[i] = Buff.create(i + 1);
			}
		}

	}

	/**
	 * Turns on the buff in slot buffId minus one; ids of 0 or below are ignored. It needs
	 * createBuffs to have run and an id of at most 8.
	 */
	private void activateBuff(int buffId){
		if (buffId >0){
			buffs[buffId-1].id=buffId;
			buffs[buffId-1].active=1;
		}
	}

	/**
	 * Drops only the buffs' images; their active state and timers stay.
	 */
	public static void clearBuffData() {
		for (int i = 0; i < buffs.length; i++) {
			if (buffs[i] != null) {
				buffs[i].image = null;
			}
		}

	}

	/**
	 * Returns 0 for inactive slots and for slots past the end.
	 */
	public static int activeBuffId(int slot) {
		if (slot < buffs.length && buffs[slot].active == 1) {
			return buffs[slot].id;
		}
		return 0;
	}

	/**
	 * Ticks each buff at most once per second, and not at all while dead. Example: after a tick at
	 * 5000, calls at 5400 and 5999 return early and the one at 6000 ticks again.
	 */
	private void updateBuffs(long now) {
		if (now - lastBuffTick < 1000L) {
			return;
		}
		lastBuffTick = now;
		boolean noBuffs = true;
		for (int i = 0; i < buffs.length; i++) {
			if (buffs[i] == null) {
				continue;
			}
			noBuffs = false;
			break;
		}

		if (noBuffs || isDead()) {
			return;
		}
		for (int j = 0; j < buffs.length; j++) {
			if (buffs[j] == null) {
				continue;
			}
			buffs[j].update(now);
		}

	}

	/**
	 * Handles two message types. Type 0 is the input tick, which reads keys and pointer presses
	 * and acts according to the state. Type 100 with first data value 0 is a hit rectangle from a
	 * skill. Returns false while dead and for any other message.
	 */
	public final boolean handleMessage(Message message) {
		if (isDead()) {
			return false;
		}
		switch (message.getType()) {
		case 0: {
			// Input is ignored entirely while buff slot 1, 3 or 5 is active.
			if (buffs[1].active != 1 && buffs[3].active != 1 && buffs[5].active != 1) {
				int keyDirection = 0;
				// Each key pair maps to one direction mask: 1028 is 0x404 (dirY -1 in
				// setDirection), 2304 is 0x900 (dirY 1), 4112 is 0x1010 (dirX -1) and 8256 is
				// 0x2040 (dirX 1). The checks run in that order, so only one direction is taken.
				if (Engine.isKeyDown(1) || Engine.isKeyDown(8)) {
					keyDirection = 1028;
				} else if (Engine.isKeyDown(2) || Engine.isKeyDown(14)) {
					keyDirection = 2304;
				} else if (Engine.isKeyDown(3) || Engine.isKeyDown(10)) {
					keyDirection = 4112;
				} else if (Engine.isKeyDown(4) || Engine.isKeyDown(12)) {
					keyDirection = 8256;
				}
				int pointerDirection = 0;
				if (Engine.isPointerDown(1) || Engine.isPointerDown(8)) {
					pointerDirection = 1028;
				} else if (Engine.isPointerDown(2) || Engine.isPointerDown(14)) {
					pointerDirection = 2304;
				} else if (Engine.isPointerDown(3) || Engine.isPointerDown(10)) {
					pointerDirection = 4112;
				} else if (Engine.isPointerDown(4) || Engine.isPointerDown(12)) {
					pointerDirection = 8256;
				}
				// 只有在没有按键方向时才使用触控方向
				int touchDirection = keyDirection == 0 ? pointerDirection : 0;
				switch (state) {
				case 0: {
					dashing = false;
					boolean handled = false;
					// A pending pickup request is spent here and skips the attack and NPC checks
					// for this tick; pickupMode 1 also collects on every idle tick.
					if (pickupRequested) {
						pickupRequested = false;
						Item.collectNearby();
						handled = true;
					}
					if (pickupMode == 1) {
						Item.collectNearby();
					}
					if (!handled) {
						if (attackKeyDown()) {
							// With attack held, the first visible NPC of any kind but 7 whose hit
							// box overlaps the player's becomes currentNpc, and the break
							// statements below end the NPC scan there.
							for (int i = 0; i < World.npcCount; i++) {
								Npc npc;
								if ((npc = (Npc) World.npcs[i]).isVisible() && npc.kind != 7) {
									int npcX = Engine.toPixel(npc.fx) + npc.hitBox[0];
									int npcY = Engine.toPixel(npc.fy) + npc.hitBox[1];
									int npcWidth = npc.hitBox[2];
									int npcHeight = npc.hitBox[3];
									int selfX = Engine.toPixel(fx) + hitBox[0];
									int selfY = Engine.toPixel(fy) + hitBox[1];
									int selfWidth = hitBox[2];
									if (Engine.intersects(npcX, npcY, npcWidth, npcHeight, selfX, selfY, selfWidth, hitBox[3])) {
										currentNpc = npc;
										// Kind 99 opens screen 4 but leaves handled false, so the
										// attack or movement logic below still runs this tick.
										if (npc.kind == 99) {
											Screens.open(4);
											break;
										}
										int quests[] = currentNpc.questIds();
										int service = currentNpc.service;
										npcService = service;
										boolean hasQuests = quests != null && quests.length > 0;
										boolean hasService = service > 0;
										boolean isForge = npc.npcId == 100;
										// The non-short-circuit | evaluates all three flags; any
										// of them marks the press as handled so no attack starts.
										handled = hasQuests | hasService | isForge;
										// Order of precedence: quests with a service, then quests
										// with forge id 100, then quests alone, then a service
										// alone, then the forge alone.
										if (hasQuests && hasService) {
											Screens.open(5);
											break;
										}
										if (hasQuests && isForge) {
											Screens.open(6);
											break;
										}
										if (hasQuests) {
											int quest;
											// A nextQuest value below 0 means there is no single
											// quest to show, so the board opens with -1.
											if ((quest = currentNpc.nextQuest()) >= 0) {
												int status;
												if (QuestManager.isAccepted(status = QuestManager.getStatus(quest))) {
													World.showDialog(1, QuestManager.getField(quest, 2) == 2 ? 8115 : 8220,
															currentNpc.dialogId, true);
													break;
												}
												if (QuestManager.isAvailable(status)) {
													Scene.open(Scene.questBoard, 10, quest);
													Game.switchScreen(0, 1, true);
												}
												break;
											}
											Scene.open(Scene.questBoard, 10, -1);
											Game.switchScreen(0, 1, true);
											break;
										}
										if (hasService) {
											Screens.open(33);
											Game.switchScreen(0, 1, true);
											break;
										}
										if (isForge) {
											Scene.open(Scene.forgeBoard, 12, 0);
											Game.switchScreen(0, 1, true);
										}
										break;
									}
								}
							}
						}
						if (!handled) {
							// When there is no touch direction, keys decide: direction keys start
							// walking, attack starts the combo and skill keys try a cast; any
							// other tick returns true with the state unchanged. A touch direction
							// breaks out and is applied after the switch.
							if (touchDirection == 0) {
								if (keyDirection != 0) {
									setDirection(keyDirection);
									setState(1);
									return true;
								}
								if (attackKeyDown()) {
									setState(3);
									return true;
								}
								if (Engine.isKeyDown(7) || Engine.isKeyDown(9)
										|| Engine.isKeyDown(13) || Engine.isKeyDown(15)) {
									int skillId = 0;
									int slot = 0;
									if (Engine.isKeyDown(7)) {
										skillId = skillSlots[0];
										slot = 0;
									} else if (Engine.isKeyDown(9)) {
										skillId = skillSlots[1];
										slot = 1;
									} else if (Engine.isKeyDown(13)) {
										skillId = skillSlots[2];
										slot = 2;
									} else if (Engine.isKeyDown(15)) {
										skillId = skillSlots[3];
										slot = 3;
									}
									// The pressed skill's mp cost is stored first so autoPotion
									// can top mp up to it before the checks run.
									lastSkillCost = Skill.attr(skillId, 4);
									if (buffs[7].active == 1) {
										autoPotion();
									}
									boolean cast;
									castCheck: {
										if (skillId == 0) {
											messageId = 133;
											addMessage(Assets.text(messageId), -1);
											cast = false;
										} else if (mp - Skill.attr(skillId, 4) < 0) {
											messageId = 785;
											addMessage(Assets.text(messageId), 0);
											cast = false;
										} else if (Engine.now - skillCastTimes[slot] - Skill.attr(skillId, 3) < 0L) {
											messageId = 786;
											addMessage(Assets.text(messageId), 0);
											cast = false;
										} else {
											Monster skillTarget = null;
											int targetType;
											// Target types 0 and 4 need the monster found by
											// findTarget; other types cast with a null target.
											if ((targetType = Skill.attr(skillId, 6)) == 0 || targetType == 4) {
												if (target == null) {
													messageId = 628;
													addMessage(Assets.text(messageId), -1);
													cast = false;
													break castCheck;
												}
												skillTarget = target;
											}
											activeSkill = Skill.cast(this, skillTarget, skillId, 1);
											// The cast time is saved per slot and feeds both the
											// cooldown check and skillElapsed.
											if (!Game.infiniteMp) {
												setMp(mp - Skill.attr(skillId, 4));
											}
											skillStartTime = Engine.now;
											skillCastTimes[slot] = skillStartTime;
											cast = true;
										}
									}
									if (cast) {
										castingSkill = true;
										int position[] = new int[3];
										position[0] = Engine.toPixel(fx) << 8;
										position[1] = Engine.toPixel(fy) << 8;
										position[2] = 2560;
										Effect.spawn(101, 14, position);
										setState(6);
										return true;
									}
								}
								return true;
							}
							break;
						}
					}
					return true;
				}

				// While walking by keys, the latest key direction is applied again on each tick,
				// which also keeps setState adding speed; letting go returns to idle.
				case 1:
					if (touchDirection == 0) {
						if (keyDirection != 0) {
							setDirection(keyDirection);
							setState(1);
							return true;
						}
						setState(0);
						return true;
					}
					// 0xd04 holds both vertical masks and 0x3050 both horizontal ones, so this
					// tests whether touch plus current direction contains an opposite pair; either
					// way the touch direction is applied, here or just after the switch.
					if ((((touchDirection | direction) & 0xd04) ^ 0xd04) != 0
							&& (((touchDirection | direction) & 0x3050) ^ 0x3050) != 0) {
						break;
					}
					setDirection(touchDirection);
					setState(1);
					return true;

				case 3: {
					int step;
					// A held attack chains the next combo step only once the current animation has
					// finished and its frame lies inside a step window.
					if (!pickupRequested && (attackKeyDown() || attackPointerDown()) && sprite.isFinished()
							&& (step = dashStep()) >= 0) {
						if (definition.values[step + 14] > 0) {
							setState(3);
							return true;
						}
					}
					return true;
				}

				default:
					return true;
				}
				setDirection(touchDirection);
				setState(1);
			}
			return true;
		}

		case 100: {
			// The hit area comes from data values 1 to 4 and the damage from value 5; it is tested
			// against the player's bounds in screen space.
			if (message.getData().values[0] == 0) {
				int left = message.getData().values[1];
				int top = message.getData().values[2];
				int width = message.getData().values[3];
				int height = message.getData().values[4];
				int damage = message.getData().values[5];
				int bounds[] = getBounds();
				if (Engine.intersects(left, top, width, height, screenX + bounds[0], screenY + bounds[1],
						bounds[2], bounds[3])) {
					// No damage while invincible, while casting, or while buff slot 6 is active;
					// the skill's buff and its hit callback still apply.
					if (!Game.invincible && !castingSkill && buffs[6].active == 0) {
						takeDamage(damage);
					}
					Skill skill = (Skill) message.getSource();
					int buffId;
					if ((buffId = skill.buffId) != -1) {
						activateBuff(buffId);
					}
					if (skill != null) {
						skill.hit(0);
					}
				}
				return true;
			}
			break;
		}

		default:
			break;
		}
		return false;
	}

	/**
	 * Half of defense, rounded down, is subtracted, and at least 1 is always taken. Example: 20
	 * damage with defense 10 costs 15 hp, and with defense 50 it costs 1. Reaching 0 hp switches
	 * to state 4; surviving with buff slot 7 active triggers autoPotion.
	 */
	final void takeDamage(int damage) {
		Hud.statsDirty = true;
		damage -= defense / 2;
		if (damage <= 0) {
			damage = 1;
		}
		if (hp > 0 && damage > 0) {
			Effect.spawnOn(51, this, damage);
			damaged = true;
		}
		hp -= damage;
		lastDamage = damage;
		if (hp <= 0) {
			hp = 0;
			setState(4);
		} else {
			if (buffs[7].active == 1) {
				autoPotion();
			}
		}
	}

	/**
	 * Definition values 14 to 18 hold the first frames of up to five combo steps, each four frames
	 * long; entries of 0 or less are skipped. Returns the step whose window holds the current
	 * frame, or -1. Example: a start of 20 matches frames 20 to 23.
	 */
	private int dashStep() {
		int frame = sprite.getFrame();
		for (int j = 0; j < 5; j++) {
			int start;
			if ((start = definition.values[14 + j]) > 0 && frame >= start
					&& frame < start + 4) {
				return j;
			}
		}

		return -1;
	}


	/**
	 * A cast time in the future gives a negative difference, which is reported as 10000000 so the
	 * slot reads as long since cast.
	 */
	public final int skillElapsed(int slot) {
		int elapsed;
		if ((elapsed = (int) (Engine.now - skillCastTimes[slot])) < 0) {
			elapsed = 10000000;
		}
		return elapsed;
	}

	/**
	 * Updates the move signs only for the axes present in the mask; an absent axis keeps its old
	 * sign, while setState zeroes that axis's speed when walking.
	 */
	final void setDirection(int newDirection) {
		direction = newDirection;
		if ((direction & 0x404) != 0) {
			dirY = -1;
		} else if ((direction & 0x900) != 0) {
			dirY = 1;
		}
		if ((direction & 0x1010) != 0) {
			dirX = -1;
		} else if ((direction & 0x2040) != 0) {
			dirX = 1;
		}
	}

	private static boolean attackKeyDown() {
		return Engine.isKeyDown(5) || Engine.isKeyDown(11);
	}

	private static boolean attackPointerDown() {
		return Engine.isPointerDown(5) || Engine.isPointerDown(11);
	}

	/**
	 * Per-frame step. The starter-gear check runs before the updated guard, so it is evaluated on
	 * every call; the updated flag then stops a second pass until it is cleared.
	 */
	public final void update() {

		if (Game.firstPlay && QuestManager.isCompleted(QuestManager.getStatus(36))) {
			// unequip empties the slot for each id range, so whatever is worn there goes back to
			// the bag, and removeItem then deletes one starter piece if the bag holds it.
			unequip(106);
			unequip(206);
			unequip(306);
			removeItem(106, 1, 2);
			removeItem(206, 1, 2);
			removeItem(306, 1, 2);
			Game.firstPlay=false;
		}
		if (updated) {
			return;
		}
		updated = true;
		if (this.hasFlag(4)) {
			return;
		}
		updateFrame();
		if (Core.isBusy()) {
			return;
		}
		// A bag change rebuilds every quest text so the item counts in them stay current.
		if (QuestManager.inventoryChanged) {
			QuestManager.inventoryChanged = false;
			Hud.questsDirty = true;
			questTexts = new Hashtable();
			for (Enumeration enumeration = acceptedQuests.elements(); enumeration.hasMoreElements();) {
				buildQuestText(((Integer) enumeration.nextElement()).intValue());
			}
			refreshQuestHud();
		}
		updateBuffs(Engine.now);
		// Buff slot 0 scales speed by its percent; 50 turns a speed of 26 into 13.
		if (buffs[0].active == 1) {
			int percent = buffs[0].percent;
			speedX = speedX * percent / 100;
			speedY = speedY * percent / 100;
		}

		// The pickup square is centred on the screen position, with a side twice pickupRange.
		int left = screenX - pickupRange;
		int top = screenY - pickupRange;
		int size = pickupRange + pickupRange;
		if (pickupRect != null) {
			pickupRect[0] = left;
			pickupRect[1] = top;
			pickupRect[2] = size;
			pickupRect[3] = size;
		}
		// When the combo effect expires it is hidden, and the count and bonus go back to 0.
		if (comboEffect != null && !comboEffect.hasFlag(4) && comboEffect.isExpired()) {
			comboEffect.setFlag(4, true);
			comboCount = 0;
			comboBonus = 0;
		}
		findTarget();
		lastDamage = 0;
		switch (state) {
		case 1: {
			int keys = 0;
			// Releasing any movement key ends walking.
			if (Engine.isKeyReleased(1) || Engine.isKeyReleased(8)) {
				keys = 1028;
			} else if (Engine.isKeyReleased(2) || Engine.isKeyReleased(14)) {
				keys = 2304;
			}
			if (Engine.isKeyReleased(3) || Engine.isKeyReleased(10)) {
				keys |= 0x1010;
			} else if (Engine.isKeyReleased(4) || Engine.isKeyReleased(12)) {
				keys |= 0x2040;
			}
			if (keys != 0) {
				setState(0);
			}
			break;
		}

		case 3:
			if (!attackKeyDown() && !attackPointerDown()
					&& sprite.isFinished()) {
				setState(0);
			}
			break;

		case 4:
			if (sprite.isFinished()) {
				setState(5);
			}
			break;

		case 5:
			// Once a second has passed since death the death screen opens, and an active slot 7
			// buff is remembered for the next initialize.
			if (Engine.now - deathTime > 1000L) {
				clearMessages();
				Screens.open(42);
				if (buffs[7] != null && buffs[7].active == 1) {
					keepAutoBuff = true;
				}
			}
			break;

		case 6:
			if (activeSkill != null) {
				boolean done = false;
				// Skill data column 27 is an optional duration; the cast also ends when its
				// animation finishes.
				long duration = Skill.data(activeSkill.getId())[27];
				if (skillStartTime != 0L && duration > 0L && Engine.now - skillStartTime > duration) {
					skillStartTime = 0L;
					done = true;
				} else {
					done = sprite.isFinished();
				}
				if (done || sprite.isFinished()) {
					castingSkill = false;
					if (!activeSkill.isFinished()) {
						activeSkill.finish();
					}
					activeSkill = null;
					setState(0);
				}
			} else if (sprite.isFinished()) {
				setState(0);
			}
			break;

		default:
			break;
		}

		// Moves by the state's speed times Game.speedScale along the current direction.
		move(direction, speedX * Game.speedScale, speedY * Game.speedScale);
		// At most one level is gained per frame here, while levelUpBy loops instead.
		if (canLevelUp()) {
			level++;
			levelUp(level);
			int position[] = new int[3];
			position[0] = (Engine.toPixel(fx) - 1) << 8;
			position[1] = (Engine.toPixel(fy) + 2) << 8;
			position[2] = 2560;
			Effect.spawn(101, 2, position);
		}
		if (damaged) {
			int position[] = new int[3];
			position[0] = (Engine.toPixel(fx)) << 8;
			position[1] = (Engine.toPixel(fy)) << 8;
			position[2] = 2560;
			Effect.spawn(101, 30, position);
			damaged = false;
		}
		updateMessages();
		updateQuestNotices();

	}

	 final void updateFrame() {
			 int tick = Engine.frameTick;
			 if (sprite != null) {
				 sprite.tick(tick);
			}
	}
	 /**
	  * Picks the closest live monster ahead by Manhattan distance in pixels. Frame group 1, which
	  * faceSprite maps to 8256 (dirX 1), accepts monsters at greater or equal x; group 3, mapped
	  * to 4112 (dirX -1), accepts lesser or equal x; vertical facings find no target.
	  */
	 private void findTarget() {
		 target = null;
		 for (int j = 0; j < World.monsterCount; j++) {
		 Monster monster = (Monster) World.monsters[j];
		 if (monster.hasFlag(4)) {
			 continue;
		 }
		 int monsterX = Engine.toPixel(monster.fx);
		 if ((sprite.getFrame() - 1) % 4 == 1) {
		 if (monsterX >= Engine.toPixel(fx)
		 && isCloser(target, monster)) {
		 target = monster;
		 }
		 } else if ((sprite.getFrame() - 1) % 4 == 3) {
		 if (monsterX <= Engine.toPixel(fx)
		 && isCloser(target, monster)) {
		 target = monster;
		 }
		 }
		 }
		}
	 /**
	  * Compares Manhattan distances from the player; ties keep the current target, and a null
	  * current one always loses.
	  */
	 private boolean isCloser(Actor current, Actor candidate) {
		if (current == null) {
		return true;
		}
		int i = Math.abs(Engine.toPixel(fx) - Engine.toPixel(current.fx));
		i += Math.abs(Engine.toPixel(fy) - Engine.toPixel(current.fy));
		int j = Math.abs(Engine.toPixel(fx) - Engine.toPixel(candidate.fx));
		j += Math.abs(Engine.toPixel(fy) - Engine.toPixel(candidate.fy));
		return j < i;
		}
	
	/**
	 * Skipped when flag 4 or 64 is set. The shadow image is fetched on first use and drawn before
	 * the sprite.
	 */
	public final void draw() {
		if (this.hasFlag(4)) {
			return;
		}
		if (this.hasFlag(64)) {
			return;
		}
		beginDraw();
		if (shadowImage == null) {
			shadowImage = Assets.image(74);
		}
		if (shadowImage != null) {
			shadowImage.draw(Engine.graphics, 1, 0, screenX, screenY, 0);
		}
		// While lastDamage is set, the sprite is offset by Engine.random(5, 8) pixels against its
		// facing on each axis, so it jolts back on a hit; update clears lastDamage every frame.
		if (sprite != null) {
			sprite.animation.setFlip(flip);
			// 受伤时在移动方向上抖动
			sprite.setPosition((screenX)
					+ ((lastDamage != 0) ? ((direction & 0x1010) != 0 ? Engine.random(
							5, 8) : (((direction & 0x2040) != 0 ? -Engine
							.random(5, 8) : 0))) : 0),
					(screenY)
							+ ((lastDamage != 0) ? ((direction & 0x404) != 0 ? Engine
									.random(5, 8) : (((direction & 0x900) != 0 ? -Engine
									.random(5, 8) : 0))) : 0));
			sprite.render();
		}
	}

	/**
	 * Picks the slot from the id range and returns whatever is worn there to the bag, then takes
	 * the item's hp and mp columns off current hp and mp through the clamping setters. Ids outside
	 * 100 to 399 return false.
	 */
	private boolean unequip(int itemId) {
		if (itemId < 100 || itemId >= 400) {
			return false;
		} else {
			if (itemId >= 100 && itemId < 200) {
				unequipSlot(1, 0);
			} else if (itemId >= 200 && itemId < 300) {
				unequipSlot(0, 0);
			} else {
				unequipSlot(2, 0);
			}
			setHp(hp - Item.data(itemId)[10]);
			setMp(mp - Item.data(itemId)[11]);
			return true;
		}
	}

	/**
	 * Removes amount units of an id from 1 to 399 across stacks, first stack first. Example:
	 * stacks [70,5] and [70,2] with 6 removed leave the first emptied to id -1 and 1 unit in the
	 * second. Refused up front when the bag holds fewer than amount. Emptied slots are compacted
	 * afterwards and a message of the given type is logged.
	 */
	private boolean removeItem(int itemId, int amount, int messageType) {
		if (itemId <= 0 || itemId >= 400) {
			return false;
		}
		if (amount <= 0 || countItem(itemId) < amount) {
			return false;
		}
		itemFound = false;
		int remaining = amount;
		// The index also advances inside the body with ++i, so each pass covers one id/amount
		// pair.
		for (int i = 0; i < bagLength; i++) {
			if (itemId == inventory[i]) {
				itemFound = true;
				if (inventory[++i] >= remaining) {
					inventory[i] = inventory[i]-remaining;
					remaining = 0;
				} else {
					remaining = remaining-inventory[i];
					inventory[i] = 0;
				}
				if (inventory[i] != 0) {
					break;
				}
				inventoryDirty = true;
				itemCount --;
				inventory[i - 1] = -1;
				if (itemId>=0&&itemId<100){
					miscItemCount --;
				}else if (itemId>=100&&itemId<200){
					armorCount --;
				}else if (itemId >= 200 && itemId < 300) {
					weaponCount --;
				}else if (itemId >= 300 && itemId < 400) {
					accessoryCount --;
				}
				if (remaining == 0) {
					break;
				}
				continue;
			}

			// A slot with amount 0 ends the scan, relying on compaction keeping stacks contiguous.
			if (inventory[++i] == 0) {
				break;
			}
		}

		compactInventory();
		addMessage(Assets.text(Item.data(itemId)[19]) + "\\1x" + amount, messageType);
		QuestManager.inventoryChanged = true;
		return itemFound;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final void setBusy(boolean flag) {
		busy=flag;
	}

	public final boolean isBlocked() {
		return blocked;
	}

	public final void setBlocked(boolean flag) {
		blocked=flag;
	}
	
	/**
	 * Only reports usability, with message 352 on refusal; nothing is used.
	 */
	public final boolean checkItemUsable(int itemId) {
		boolean usable;
		if (!(usable = Item.isUsable(itemId))) {
			messageId = 352;
			World.showMessage(3, messageId, messageDuration);
		}
		return usable;
	}

	/**
	 * Logs the removal as type 2, lost.
	 */
	public final boolean consumeItem(int itemId, int amount) {
		return removeItem(itemId, amount, 2);
	}

	/**
	 * Takes amount units from the single stack at index and fails without any change when that
	 * stack holds fewer. An emptied stack gets id -1 and its counters go down before compaction.
	 */
	public final boolean consumeItemAt(int index, int amount) {
		if (inventory == null) {
			return false;
		}
		if (index < 0 || index > bagLength - 1 || !isItemIndex(index)) {
			return false;
		}
		if (amount <= 0) {
			return false;
		}
		itemFound = false;
		int itemId = inventory[index];
		for (int l = index; l < bagLength; l++) {
			if (itemId == inventory[l] && !itemFound) {
				itemFound = true;
				if (inventory[++l] < amount) {
					return false;
				}
				inventory[l] = inventory[l] - amount;
				if (inventory[l] == 0) {
					inventoryDirty = true;
					itemCount --;
					inventory[l - 1] = -1;
					if (itemId>=0&&itemId<100){
						miscItemCount --;
					}else if (itemId>=100&&itemId<200){
						armorCount --;
					}else if (itemId >= 200 && itemId < 300) {
						weaponCount --;
					}else if (itemId >= 300 && itemId < 400) {
						accessoryCount --;
					}
				}
				break;
			}

			if (inventory[++l] == 0) {
				break;
			}
		}

		compactInventory();
		addMessage(Assets.text(Item.data(itemId)[19]) + "\\1x" + amount, 2);
		QuestManager.inventoryChanged = true;
		return itemFound;
	}

	/**
	 * Logged as type 8, equipped.
	 */
	private boolean removeEquipped(int itemId) {
		return removeItem(itemId, 1, 8);
	}

	// 把空格子后面的物品往前移
	private static void compactInventory() {
		if (!inventoryDirty) {
			return;
		}
		// target is the next free pair; each live pair (id not -1, amount not 0) moves down to it
		// and its old place is marked empty, so order is kept. Example: [-1,0],[70,3] becomes
		// [70,3],[-1,0].
		int target = 0;
		for (int i = 0; i < bagLength; i++) {
			if (inventory[i] != -1 && inventory[i + 1] != 0) {
				if (target != i) {
					inventory[target] = inventory[i];
					inventory[target + 1] = inventory[i + 1];
					inventory[i] = -1;
					inventory[i + 1] = 0;
				}
				i++;
				target += 2;
			} else {
				i++;
			}
		}
		inventoryDirty = false;
	}

	/**
	 * Even indexes hold ids and odd ones amounts.
	 */
	private static boolean isItemIndex(int i) {
		return i % 2 == 0;
	}

	/**
	 * Takes up to four materials, -1 meaning unused. Materials are checked last to first, and the
	 * first short one found is named in the notice. Only then is money checked; materials and
	 * price are taken before the chance roll, so a failed roll loses them. A roll above chance
	 * fails, and the game is saved after either outcome.
	 */
	public final boolean craft(int resultId, int firstItem, int firstAmount, int secondItem, int secondAmount,
			int thirdItem, int thirdAmount, int fourthItem, int fourthAmount, int price, int chance) {
		int owned;
		StringBuffer buffer = new StringBuffer();
		int materials[] = { firstItem, secondItem, thirdItem, fourthItem };
		int amounts[] = { firstAmount, secondAmount, thirdAmount, fourthAmount };
		for (int j = materials.length - 1; j >= 0; j--) {
			if (materials[j] != -1 && ((owned = countItem(materials[j])) <= 0
					|| owned < amounts[j])) {
				int nameId = Item.attr(materials[j], 19);
				buffer.append("\\1" + Assets.text(nameId) + "\\0" + Assets.text(879));
				showNotice(buffer.toString(), messageDuration);
				return false;
			}
		}

		if (money >= price) {
			// removeItem refuses a -1 id, so unused materials cost nothing.
			consumeItem(firstItem, firstAmount);
			consumeItem(secondItem, secondAmount);
			consumeItem(thirdItem, thirdAmount);
			consumeItem(fourthItem, fourthAmount);
			money -= price;
			if (chance < Engine.random(0, 100)) {
				buffer.append("\\1" + Assets.text(800));
				Core.save();
				showNotice(buffer.toString(), messageDuration);
				return false;
			} else {
				giveItem(resultId, 1);
				buffer.append("\\1" + Assets.text(799));
				showNotice(buffer.toString(), messageDuration);
				Core.save();
				return true;
			}
		} else {
			buffer.append("\\1" + Assets.text(798));
			showNotice(buffer.toString(), messageDuration);
			return false;
		}
	}

	/**
	 * Sets the slot to -1, rebuilds stats without the item, then returns it to the bag; addItem
	 * ignores ids of 0 and below, so an empty slot adds nothing.
	 */
	private void unequipSlot(int slot, int offset) {
		if (offset < 0 || equipment == null || slot + offset > equipment.length) {
			return;
		}
		int itemId = equipment[slot + offset];
		equipment[slot + offset] = -1;
		recalcStats();
		addItem(itemId, 1);
		QuestManager.refresh();
	}

	/**
	 * Refuses items whose level requirement, attribute 22, is above the player's level. The old
	 * item goes back to the bag before the new one is set and taken from the bag; stats are then
	 * rebuilt and hp and mp cut to the new maxima. Ids outside 100 to 399 do nothing.
	 */
	public final void equip(int itemId) {
		messageId = 789;
		messageDuration = 1000;
		if (level < Item.attr(itemId, 22)) {
			World.showMessage(3, messageId, messageDuration);
			return;
		}
		if (itemId >= 100 && itemId < 200) {
			if (equipment != null) {
				unequipSlot(1, 0);
				equipment[1] = itemId;
				removeEquipped(itemId);
			}
		} else if (itemId >= 200 && itemId < 300) {
			if (equipment != null) {
				unequipSlot(0, 0);
				equipment[0] = itemId;
				removeEquipped(itemId);
			}
		} else if (itemId >= 300 && itemId < 400) {
			if (equipment != null) {
				unequipSlot(2, 0);
				equipment[2] = itemId;
				removeEquipped(itemId);
			}
		} else {
			return;
		}
		recalcStats();
		if (hp > maxHp) {
			hp = maxHp;
		}
		if (mp > maxMp) {
			mp = maxMp;
		}
	}

	/**
	 * Returns -1 for an unknown branch.
	 */
	public static int branchLevel(int branch) {
		switch (branch) {
		case 0:
			return firstBranchLevel;

		case 1:
			return secondBranchLevel;

		case 2:
			return thirdBranchLevel;
		}
		return -1;
	}

	/**
	 * Stores only branches 0 to 2 and levels 0 to 5; anything else is ignored.
	 */
	private static void setBranchLevel(int branch, int value) {
		if (branch >= 3 || value < 0 || value > 5) {
			return;
		}
		switch (branch) {
		case 0:
			firstBranchLevel = value;
			break;

		case 1:
			secondBranchLevel = value;
			break;

		case 2:
			thirdBranchLevel = value;
			break;

		default:
			return;
		}
	}

	/**
	 * Returns -1 when equipment is null; the slot argument is not read.
	 */
	public static int equippedWeapon(int slot) {
		if (equipment == null) {
			return -1;
		}
		return equipment[0];
	}

	public static int equippedArmor(int slot) {
		if (equipment == null) {
			return -1;
		}
		return equipment[1];
	}

	public static int equippedAccessory(int slot) {
		if (equipment == null) {
			return -1;
		}
		return equipment[2];
	}

	/**
	 * Clamps to the range 0 to base max hp plus equipment bonus, computed afresh so it holds even
	 * if maxHp is stale.
	 */
	private void setHp(int value) {
		hp = value;
		int i;
		if (hp > (i = baseMaxHp + equipmentBonus()[0])) {
			hp = i;
		} else if (hp < 0) {
			hp = 0;
		}
		Hud.statsDirty = true;
	}

	/**
	 * Same clamping as setHp, with base max mp plus the mp bonus.
	 */
	private void setMp(int value) {
		mp = value;
		int i;
		if (mp > (i = baseMaxMp + equipmentBonus()[1])) {
			mp = i;
		} else if (mp < 0) {
			mp = 0;
		}
		Hud.statsDirty = true;
	}

	/**
	 * Frames come in groups of four starting at 1, and (frame-1) mod 4 picks the direction: 0
	 * gives 1028, 1 gives 8256, 2 gives 2304 and 3 gives 4112. Frame 0 leaves the direction
	 * unchanged.
	 */
	public final void faceSprite() {
		if (sprite.getFrame() > 0) {
			int i = (sprite.getFrame() - 1) % 4;
			if (i == 0) {
				setDirection(1028);
			} else if (i == 1) {
				setDirection(8256);
			} else if (i == 2) {
				setDirection(2304);
			} else if (i == 3) {
				setDirection(4112);
			}
		}

		sprite.bind(this);
	}

	/**
	 * Buff slot 4 adds its percent first: 100 exp with 20 percent becomes 120. After the last
	 * level nothing is added.
	 */
	public static void addExp(int amount) {
		if (buffs[4].active == 1) {
			amount += amount * buffs[4].percent / 100;
		}
		if (maxLevelReached) {
			return;
		}
		exp = exp + amount;
		Hud.statsDirty = true;
	}

	/**
	 * Moves exp to the threshold of the row levels above the current level, then levels up as long
	 * as canLevelUp allows. If that row does not exist, a message is shown and one item 98 goes
	 * back to the bag. Because the gap passes through addExp, an active slot 4 buff enlarges it.
	 */
	private void levelUpBy(int levels) {
		int data[] = levelData(levels + level);
		if (data == null) {
			messageId = 973;
			World.showMessage(3, messageId, messageDuration);
			addItem(98, 1);
			return;
		}
		addExp(data[1] - exp);
		while (canLevelUp()) {
			level++;
			levelUp(level);
			messageId = 794;
			World.showMessage(3, messageId, messageDuration);
		}

	}

	/**
	 * Sets the threshold for the next level from row lvl+1. Once lvl exceeds the table size minus
	 * one, the top level is reached: exp is pinned to the last threshold and gains stop. Example:
	 * with 50 rows, level 49 reads row 50 and level 50 is the maximum.
	 */
	private static void updateNextLevelExp(int lvl) {
		if (lvl <= 0) {
			return;
		} else {
			if (lvl > levelTable.size() - 1) {
				maxLevelReached = true;
				exp = nextLevelExp;
				return;
			}
			int data[] = levelData(lvl + 1);
			nextLevelExp = data[1];
			return;
		}
	}

	/**
	 * Experience at which the level began, or 0 for level 1 and beyond the table; loseExp measures
	 * its loss from here.
	 */
	private static void updateCurrentLevelExp(int lvl) {
		if (lvl > levelTable.size() || lvl <= 1) {
			currentLevelExp = 0;
			return;
		} else {
			int data[] = levelData(lvl);
			currentLevelExp = data[1];
			return;
		}
	}

	/**
	 * Adds the new level's row to the base stats (columns 8 and 9 for hp and mp, 2 attack, 3
	 * defense, 4 accuracy, 6 evasion, 5 critical, 7 luck), rebuilds stats and heals fully.
	 * Reaching level 5 or 10 also gives item 65 and a different message. Callers raise level
	 * before calling.
	 */
	private void levelUp(int lvl) { // 升级
		updateNextLevelExp(lvl);
		updateCurrentLevelExp(lvl);
		int data[] = levelData(lvl);
		baseMaxHp = data[8] + baseMaxHp;
		Hud.statsDirty = true;
		baseMaxMp = data[9] + baseMaxMp;
		Hud.statsDirty = true;
		baseAttack = data[2] + baseAttack;
		baseDefense = data[3] + baseDefense;
		baseAccuracy = data[4] + baseAccuracy;
		baseEvasion = data[6] + baseEvasion;
		baseCritical = data[5] + baseCritical;
		baseLuck = data[7] + baseLuck;
		recalcStats();
		setHp(maxHp);
		setMp(maxMp);
		QuestManager.refresh();
		messageId = 794;
		if (level == 5 || level == 10) {
			addItem(65, 1);
			if (level == 5) {
				messageId = 795;
			} else if (level == 10) {
				messageId = 796;
			}
		}
		addMessage(Assets.text(messageId), 10);
		Hud.statsDirty = true;
	}

	private static boolean canLevelUp() {
		if (maxLevelReached) {
			return false;
		}
		return exp >= nextLevelExp;
	}

	/**
	 * Clamps money to 0 to 9999999; positive amounts log as money gained, and zero or negative
	 * ones as money lost.
	 */
	public final void addMoney(int amount) {
		if ((money = money + amount) > 9999999) {
			money = 9999999;
		}
		if (money < 0) {
			money = 0;
		}
		if (amount > 0) {
			addMessage(String.valueOf(amount), 5);
		} else {
			addMessage(String.valueOf(amount), 9);
		}
	}

	/**
	 * Charges unitPrice times amount only on success. Item 95 is refused while buff slot 7 is
	 * active, and items that may be owned only once are refused. Instant items go through
	 * useShopItem, with item 99 reporting through bagExpanded; others go into the bag, with a
	 * message when it is full. Without enough money, the payment flow opens if it is available.
	 */
	public final boolean buyItem(int itemId, int amount, int unitPrice) {
		if (itemId == 95 && buffs[7].active == 1) {
			World.showMessage(3, 974, 700);
			return false;
		}
		int total = unitPrice * amount;
		if (isAlreadyOwned(itemId)) {
			messageShown = true;
			if (itemId == 95) {
				messageId = 941;
			} else {
				messageId = 790;
			}
			World.showMessage(3, messageId, messageDuration);
			return false;
		}
		if (money - total >= 0) {
			if (Item.isInstant(itemId)) {
				if (itemId == 99) {
					useShopItem(itemId, amount);
					if (bagExpanded) {
						money -= total;
						return true;
					} else {
						return false;
					}
				}
				if (!useShopItem(itemId, amount)) {
					return false;
				}
				money -= total;
				return true;
			}
			if (addItem(itemId, amount)) {
				money -= total;
				addMessage(Assets.text(Item.data(itemId)[19]) + "\\1x" + amount, 1);
				QuestManager.refresh();
				return true;
			}
			messageShown = true;
			messageId = 791;
			World.showMessage(3, messageId, messageDuration);
		} else {
			if (Payment.isAvailable(2)) {
				Game.openPayment(2);
			} else {
				messageShown = true;
				messageId = 798;
				World.showMessage(3, messageId, messageDuration);
			}
		}
		return false;
	}

	/**
	 * Returns a percentage: 50 with item 599 in the bag, 80 with 598, otherwise 100; 599 wins when
	 * both are held.
	 */
	public final int priceRate() {
		int increase=100;
		if (hasItem(599)) {
			increase=50;
		}else if(hasItem(598)){
			increase=80;
		}
		return increase;
	}
	/**
	 * Items 80 to 97 count as owned when one is in the bag, or when a slot holds the skill from
	 * attribute 14 or a value that equals it modulo 14.
	 */
	public final boolean isAlreadyOwned(int itemId) {
		if (itemId >= 80 && itemId <= 97) {
			if (hasItem(itemId)) {
				return true;
			}
			int skillId = Item.attr(itemId, 14);
			for (int j = 0; j < skillSlots.length; j++) {
				if (skillSlots[j] == skillId || skillSlots[j] % 14 == skillId) {
					return true;
				}
			}

		} else if (itemId == 95 && hasItem(itemId)) {
			return true;
		}
		return false;
	}

	public final int getAttack() {
		return attack;
	}
	/**
	 * Dead means the dead state or no hp left.
	 */
	final boolean isDead() {
		return state == 5 || hp <= 0;
	}

	/**
	 * Sets the action animation and speed for a state: 0 idle, 1 walking, 3 combo attack, 4 dying
	 * animation, 5 dead, 6 casting. The action is reset only when its frame or mode changes, so
	 * repeated calls do not restart the animation.
	 */
	final void setState(int newState) {
		// Entering idle or the dead state stops movement; the dead state also records the time
		// that update waits one second from.
		if (state != newState || lastDirection != direction) {
			switch (newState) {
			case 0:
				speedY = speedX = 0;
				break;

			case 5:
				deathTime = Engine.now;
				speedY = speedX = 0;
				break;
			}
		}
		int action = 0;
		int mode = -1;
		switch (newState) {
		case 0:
			action = actionFrame(1);
			break;

		case 1:
			action = actionFrame(5);
			break;

		// Moves to the combo step after the one now playing, wrapping from step 4 to 0; a step
		// with a negative start falls back to the first.
		case 3: {
			dashing = true;
			int step;
			if ((step = dashStep()) >= 0 && step < 4) {
				step++;
			} else {
				step = 0;
			}
			int start;
			if ((start = definition.values[14 + step]) < 0) {
				action = actionFrame(definition.values[14]);
			} else {
				action = actionFrame(start);
			}
			mode = 1;
			break;
		}

		case 4:
			action = actionFrame(17);
			mode = 1;
			break;

		case 5:
			action = actionFrame(21);
			break;

		case 6:
			action = actionFrame(Skill.data(activeSkill.getId())[26]);
			mode = 1;
			break;
		}
		if (actionId != action || actionMode != mode) {
			setAction(action, mode);
			actionId = action;
			actionMode = mode;
		}
		state = newState;
		lastDirection = direction;
		int addX = 0;
		int addY = 0;
		switch (state) {
		case 0:
		case 4:
		case 5:
			break;

		// Walking adds 17 per call on an axis the direction includes and zeroes the other.
		// Example: from 0, the first call gives 17 and the next 34, clamped to 26.
		case 1:
			if ((direction & 0x3050) != 0) {
				addX = 17;
			} else {
				addX = -speedX;
			}
			if ((direction & 0xd04) != 0) {
				addY = 17;
			} else {
				addY = -speedY;
			}
			break;

		// Combo steps 0 and 1 nudge the player one pixel along the facing if that spot is free,
		// step 2 sets forward speed 6 on horizontal facings, and later steps stand still.
		case 3: {
			int step = dashStep();
			if (step < 0) {
				step = 0;
			}
			if (step == 0 || step == 1) {
				speedX = 0;
				speedY = 0;
				if ((direction & 0x1010) != 0) {
					if (!TileMap.isBlocked(Engine.toPixel(fx) - 1,
							Engine.toPixel(fy), 5)) {
						setPixelX(Engine.toPixel(fx) - 1);
					}
				} else if ((direction & 0x2040) != 0) {
					if (!TileMap.isBlocked(Engine.toPixel(fx) + 1,
							Engine.toPixel(fy), 5)) {
						setPixelX(Engine.toPixel(fx) + 1);
					}
				} else if ((direction & 0x404) != 0) {
					if (!TileMap.isBlocked(Engine.toPixel(fx),
							Engine.toPixel(fy) - 1, 5)) {
						setPixelY(Engine.toPixel(fy) - 1);
					}
				} else if ((direction & 0x900) != 0) {
					if (!TileMap.isBlocked(Engine.toPixel(fx),
							Engine.toPixel(fy) + 1, 5)) {
						setPixelY(Engine.toPixel(fy) + 1);
					}
				}
			} else if (step == 2) {
				if ((direction & 0x3050) != 0) {
					speedX = 6;
				}
			} else if (step == 3) {
				speedX = 0;
				speedY = 0;
			} else {
				speedX = 0;
				speedY = 0;
			}
			break;
		}

		default:
			speedX = 0;
			speedY = 0;
			break;
		}
		speedX += addX;
		if (speedX < 0) {
			speedX = 0;
		} else if (speedX > 26) {
			speedX = 26;
		}
		speedY += addY;
		if (speedY < 0) {
			speedY = 0;
			return;
		}
		if (speedY > 26) {
			speedY = 20;
		}
	}

	/**
	 * Moves in chunks of at most half a tile, in units shifted left by 8, so collisions are tested
	 * at each chunk; each chunk is clamped to stay half a tile inside the map. Example: with
	 * 16-pixel tiles a chunk is 8 pixels or 2048 units, so 5000 units move as 2048, 2048 and 904.
	 * Buff slots 1 and 3 stop all movement, and any collision returns false.
	 */
	private boolean move(int moveDirection, int deltaX, int deltaY) {
		if (buffs[1].active == 1 || buffs[3].active == 1) {
			return false;
		}
		int remainingY = deltaY;
		int margin = TileMap.tileSize >> 1;
		int step = TileMap.tileSize >> 1;
		int half = TileMap.tileSize >> 1;
		int moveX;
		int moveY;
		for (int remainingX = deltaX; remainingX > 0 || remainingY > 0; remainingX -= moveX, remainingY -= moveY) {
			int tileX = Engine.toPixel(fx);
			int tileY = Engine.toPixel(fy);
			moveX = remainingX > step << 8 ? step << 8 : remainingX;
			moveY = remainingY > step << 8 ? step << 8 : remainingY;
			int nextX = fx + moveX * dirX;
			int nextY = fy + moveY * dirY;
			if (Engine.toPixel(nextX) < margin) {
				nextX = margin << 8;
			} else if (Engine.toPixel(nextX) > TileMap.mapWidth + TileMap.originX - margin) {
				nextX = (TileMap.mapWidth + TileMap.originX - margin) << 8;
			}
			if (Engine.toPixel(nextY) < margin) {
				nextY = margin << 8;
			} else if (Engine.toPixel(nextY) > TileMap.mapHeight + TileMap.originY - margin) {
				nextY = (TileMap.mapHeight + TileMap.originY - margin) << 8;
			}
			// The new position is kept before the collision test; on a hit it is corrected by a
			// slide or snap rather than undone. Tile centres come from the position before this
			// chunk.
			setPosition(nextX, nextY);
			// 对齐到当前格子的中心
			if ((moveDirection & 0x404) != 0) {
				tileY = (tileY / TileMap.tileSize) * TileMap.tileSize + half;
			}
			if ((moveDirection & 0x900) != 0) {
				tileY = (tileY / TileMap.tileSize) * TileMap.tileSize + half;
			}
			if ((moveDirection & 0x1010) != 0) {
				tileX = (tileX / TileMap.tileSize) * TileMap.tileSize + half;
			}
			if ((moveDirection & 0x2040) != 0) {
				tileX = (tileX / TileMap.tileSize) * TileMap.tileSize + half;
			}

			if (!Game.noClip) {
				if (TileMap.isBlocked(Engine.toPixel(fx), Engine.toPixel(fy), 5)) {
					if ((moveDirection & 0x3050) != 0) {
						if (!TileMap.isBlocked(Engine.toPixel(fx), tileY, 5)) {
							setPixelY(tileY);
							return false;
						}
					}
					if ((moveDirection & 0xd04) != 0) {
						if (!TileMap.isBlocked(tileX, Engine.toPixel(fy), 5)) {
							setPixelX(tileX);
							return false;
						}
					}
					snapTo(tileX, tileY);
					return false;
				}
			}
		}

		return true;
	}

	public final int getComboBonus() {
		return comboBonus;
	}

	/**
	 * The counter effect appears from the second hit and is restarted on later ones. The bonus
	 * steps up by 30 at 20, 50, 100, 170, 260, 370, 500, 650, 820 and 1010 hits, up to 300; below
	 * 20 it keeps its value, which update resets when the effect expires. Example: 55 hits give
	 * 60.
	 */
	public final void addCombo() {
		comboCount ++;
		if (comboCount >= 2 ) {
			if (comboEffect == null) {
				comboEffect = (Effect) Effect.spawnOn(40, this, comboCount);
				comboEffect.show();
			}else{
				comboEffect.restart();
			}
			comboEffect.setCount(comboCount);
		}
		if(comboCount>=20&&comboCount<50){
			comboBonus = 30;
		}else if (comboCount>=50&&comboCount<100){
			comboBonus = 60;
		}else if (comboCount>=100&&comboCount<170){
			comboBonus = 90;
		}else if (comboCount>=170&&comboCount<260){
			comboBonus = 120;
		}else if (comboCount>=260&&comboCount<370){
			comboBonus = 150;
		}else if (comboCount>=370&&comboCount<500){
			comboBonus = 180;
		}else if (comboCount>=500&&comboCount<650){
			comboBonus = 210;
		}else if (comboCount>=650&&comboCount<820){
			comboBonus = 240;
		}else if (comboCount>=820&&comboCount<1010){
			comboBonus = 270;
		}else if (comboCount>=1010){
			comboBonus = 300;
		}
	}

	/**
	 * Pins the effect at the camera position plus definition offsets 10 and 11 and draws it, then
	 * writes the bonus text in 0xFF0000 red while time is left of the duration in value 4.
	 */
	public final void drawCombo(){
		if (comboEffect==null){
			return;
		}
		DataTable data = comboEffect.definition;
		int drawX = Engine.toPixel(Core.cameraX) + data.values[10];
		int drawY = Engine.toPixel(Core.cameraY) + data.values[11];
		comboEffect.snapTo(drawX, drawY);
		comboEffect.draw();
		int duration = data.values[4];
		int remaining = duration - (int) (Engine.now - comboEffect.startTime);
		if (remaining > duration) remaining = duration;
		if (remaining <= 0){
			return;
		}

		int uiOffsetY = data.values[10] - 10;
		if(comboImage == null)
			comboImage = Assets.image(4);
		comboImage.setFrameStart(103);
		comboImage.setFrameEnd(103);
		Engine.graphics.setColor(16711680);
		TextRenderer.drawText(Engine.graphics, Assets.text(888) + comboBonus + "%", 16,
				uiOffsetY, 90, 0);
	}
	
	public static void clearQuestTexts() {
		questTexts = null;
	}

	/**
	 * Ignores duplicates and stops at six quests; notify adds an accept notice.
	 */
	public final void acceptQuest(int questId, boolean notify) {
		if (acceptedQuests == null) {
			acceptedQuests = new Vector();
		}
		if (hasQuest(questId)) {
			return;
		}
		if (acceptedQuests.size() >= 6)
			return;
		acceptedQuests.addElement(new Integer(questId));
		if (notify) {
			addQuestNotice(questId, 4);
		}
		buildQuestText(questId);
	}

	/**
	 * Drops the quest and its HUD text, adds a completion notice, takes the required items
	 * (columns 9 and 10) from the bag, and clears the kill counter in column 25 when a kill target
	 * is set. Unknown ids do nothing.
	 */
	public final void completeQuest(int questId) {
		if (acceptedQuests == null) {
			return;
		}
		int quest[];
		if ((quest = QuestManager.getQuest(questId)) != null) {
			Integer key;
			acceptedQuests.removeElement(key = new Integer(questId));
			addQuestNotice(questId, 16);
			if (questTexts != null) {
				questTexts.remove(key);
				refreshQuestHud();
			}
			if (quest[9] > 0) {
				consumeItem(quest[9], quest[10]);
			}
			if (quest[11] >= 0) {
				quest[25] = 0;
			}
		}
	}
	/**
	 * Returns null rather than an empty array when no quests are held.
	 */
	public static int[] acceptedQuestIds() {
		if (acceptedQuests == null) {
			return null;
		}
		int i;
		if ((i = acceptedQuests.size()) == 0) {
			return null;
		}
		int ids[] = new int[i];
		i = 0;
		for (Enumeration enumeration = acceptedQuests.elements(); enumeration.hasMoreElements();) {
			ids[i++] = ((Integer) enumeration.nextElement()).intValue();
		}
		return ids;
	}

	public static boolean hasQuest(int questId) {
		if (questId <= 0) {
			return false;
		}
		if (acceptedQuests == null) {
			return false;
		} else {
			return acceptedQuests.contains(new Integer(questId));
		}
	}
	/**
	 * Every 3000 ms the oldest notice is dropped and the rest move up; the HUD is refreshed on
	 * every call.
	 */
	private void updateQuestNotices() {
		if (questNotices==null) return;
		lastUpdate = Engine.now;
		if (lastUpdate - noticeTime > 3000L) {
			noticeTime=lastUpdate;
			for (int i = 0; i < questNotices.length; i++) {
				if(i<questNotices.length-1){
					questNotices[i]=questNotices[i+1];
				}else{
					questNotices[i]=null;
				}
			}
		}
		refreshQuestHud();
	}
	/**
	 * Flags 4 and 16 mark accept and complete for free entries. When all four are full, the list
	 * shifts up one and the last entry is written using QuestManager's status tests on the flags.
	 */
	private static void addQuestNotice(int questId, int flags) {
		noticeTime = Engine.now;
		if (questNotices==null)
			questNotices=new String[4];
			int nameId = QuestManager.getField(questId, 0);
			
			for (int k = 0; k < questNotices.length; k++) {
				if (questNotices[k] == null) {
					if((flags&4)!=0)
						questNotices[k] = "接受："+Assets.text(nameId);
					else if((flags&16)!=0)
						questNotices[k] = "完成："+Assets.text(nameId);
					return;
				}
			}

			System.arraycopy(questNotices, 1, questNotices, 0, questNotices.length - 1);
			if(QuestManager.isAccepted(flags))
				questNotices[questNotices.length-1] = "接受："+Assets.text(nameId);
			else if(QuestManager.isCompleted(flags))
				questNotices[questNotices.length-1] = "完成："+Assets.text(nameId);
	}
	/**
	 * Builds a one-line summary: the name, then the item count, kill count and stat progress when
	 * the quest sets them, then its description, plus ready text 355 when it can be completed.
	 * Stat type 99 is left out of the stat part. Once six texts exist, new ones are not stored.
	 */
	private void buildQuestText(int questId) {
		int quest[] = QuestManager.getQuest(questId);
		StringBuffer text = new StringBuffer();
		text.append("\\0任务：");
		int nameId = quest[0], descId = quest[1], itemId = quest[9];
		int itemAmount = quest[10], killTarget = quest[11], killAmount = quest[12];
		int statType = quest[15], statGoal = quest[16];
		text.append("\\2" + Assets.text(nameId) + "\\0，");
		if (itemId >= 0 && itemAmount > 0) {
			int owned = countItem(itemId);
			text.append("物品：\\6").append(owned).append("\\0/\\1").append(itemAmount).append(
					"\\0");
		}
		if (killTarget >= 0 && killAmount > 0) {
			int kills = quest[25];
			text.append("杀敌：\\6").append(kills).append("\\0/\\1").append(killAmount)
					.append("\\0");
		}
		if (statType > 0 && statGoal > 0 && statType != 99) {
			int value = getProgressValue(statType);
			text.append("等级：\\6").append(value).append("\\0/\\1").append(statGoal)
					.append("\\0");
		}
		if (itemId >= 0 && itemAmount > 0 || killTarget >= 0 && killAmount > 0
				|| statType > 0 && statGoal > 0 && statType != 99) {
			text.append("，");
		}
		text.append(ResourceLoader.formatText(Assets.text(descId)));
		if (QuestManager.canComplete(questId) && (itemId > 0 && itemAmount > 0 || killTarget > 0 && killAmount > 0
				|| statType > 0 && statGoal > 0)) {
			text.append(Assets.text(355));
		}
		if (questTexts == null) {
			questTexts = new Hashtable(6);
		}
		if (questTexts.size() >= 6)
			return;
		Integer key = new Integer(questId);
		questTexts.put(key, text.toString());
		refreshQuestHud();
	}

	/**
	 * Copies up to six texts into the HUD lines in hashtable order, which need not match
	 * acceptance order; with no table, the HUD quest text is set empty.
	 */
	private static void refreshQuestHud() {
		if (questTexts == null) {
			Hud.setQuestText("");
			return;
		}
		String lines[] = new String[6];
		for (Enumeration enumeration = questTexts.keys(); enumeration.hasMoreElements();) {
			Object key = enumeration.nextElement();
			String text = (String) questTexts.get(key);
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null)
					continue;
				lines[i] = text;
				break;
			}

		}

		Hud.questLines = lines;
	}
	/**
	 * Type 1 is level, 2 base max hp, 3 base max mp, and any other type gives 0.
	 */
	public static int getProgressValue(int type) {
		switch (type) {
		default:
			return 0;

		case 1:
			return level;

		case 2:
			return baseMaxHp;

		case 3:
			return baseMaxMp;
		}
	}
	/**
	 * Raises level or a base value directly, without rebuilding the derived stats.
	 */
	public static void addToStat(int type, int amount) {
		if (type == 1) {
			level += amount;
			return;
		}
		if (type == 2) {
			baseMaxHp += amount;
			return;
		}
		if (type == 3) {
			baseMaxMp += amount;
		}
	}
	/**
	 * Sets hp and mp through the clamping setters and returns to idle, which also clears speed.
	 */
	public final void revive(int newHp, int newMp) {
		setHp(newHp);
		setMp(newMp);
		setState(0);
	}

	// 死亡时扣除当前等级已获得经验的30%
	public final void loseExp() {
		// Example: the level began at 1000 exp and the player has 1500, so 150 is lost and exp
		// becomes 1350; the player is then fully restored.
		int lossExp = (exp - currentLevelExp) * 30 / 100;
		exp -= lossExp;
		addMessage(" ", 0);
		addMessage(String.valueOf(lossExp), 6);
		restoreFull(true);
	}

	/**
	 * Consumes one item 69 if the bag holds it and reports that; hp is not changed here.
	 */
	public final boolean tryResurrect() {
		if (hasItem(69)) {
			useItemById(69);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Below 30 percent of base max hp it drinks the best of 72, 71 and 70; below minSkillCost mp
	 * it drinks the best of 75, 74 and 73. Then, if max mp can cover the last pressed skill, it
	 * keeps drinking mp potions until mp reaches that cost or none remain. Example: a base max hp
	 * of 200 gives a threshold of 60.
	 */
	private void autoPotion() {
		do {
			int threshold = baseMaxHp * 30 / 100;
			if (hp < threshold) {
				if (hasItem(72)) {
					useItemById(72);
				} else if (hasItem(71)) {
					useItemById(71);
				} else if (hasItem(70)) {
					useItemById(70);
				} else {
					messageId = 959;
					addMessage(Assets.text(messageId), 0);
				}
			}
			if (mp < minSkillCost) {
				if (hasItem(75)) {
					useItemById(75);
				} else if (hasItem(74)) {
					useItemById(74);
				} else if (hasItem(73)) {
					useItemById(73);
				} else {
					messageId = 960;
					addMessage(Assets.text(messageId), 0);
				}
			}
			if (maxMp < lastSkillCost) {
				return;
			}
			if (mp >= lastSkillCost) {
				return;
			}
			if (hasItem(75)) {
				useItemById(75);
			} else if (hasItem(74)) {
				useItemById(74);
			} else if (hasItem(73)) {
				useItemById(73);
			} else {
				messageId = 960;
				addMessage(Assets.text(messageId), 0);
			}
		} while ((hasItem(75) || hasItem(74) || hasItem(73)) && mp < lastSkillCost);
	}

	/**
	 * Shows message 0 for the duration and puts the text in the shared message box.
	 */
	private static void showNotice(String s, int duration) {
		World.showMessage(3, 0, duration);
		MessageBox.shared.show(s, 3);
	}

	/**
	 * args[4] selects the action: 1 casts skill args[1] and finishes it at once, 4 passes the
	 * arguments to Core.trigger, and 5 plays a cutscene unless Core is busy. Always returns false.
	 */
	public final boolean runAction(int[] args) {
		switch (args[4]) {
		case 1:
			if (args[1] > 0) {
				Skill.cast(this, null, args[1], 1).finish();
				skillTriggered = true;
			}
			break;
		case 4:
			Core.trigger(args[1], args[2], args[3], args[0]);
			break;
		case 5:
			if (!Core.isBusy()) {
				Game.playCutscene(args[1], args[0], false);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
