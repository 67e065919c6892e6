/*
 * Checks items through the running game: picking up drops, using and equipping from the bag, the
 * shop's buying, selling and refusals, bag rows up to their limit, the town scroll bought in the
 * field, and the forge. Before each test town() leaves every open scene, goes to map 0 entry 0,
 * and sets 1000 money and pickup mode 1, in which items nearby are picked up without a key. The
 * tests run in name order and share one bag, so a test that fills it empties it again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
	}

	@Before
	public void town() throws Exception {
		while (Game.scenes.current() != null) {
			Game.scenes.current().leave();
		}
		Phone.go(0, 0);
		Player.money = 1000;
		Player.pickupMode = 1;
	}

	private static Item dropBeside(int itemId) {
		// The drop lands 1024 units, 4 pixels, to the hero's right, near enough to be picked up.
		return Item.drop(102, new int[] { World.player.fx + 1024, World.player.fy, 0 }, itemId, false);
	}

	@Test
	public void picksUpWhatLiesNearAndStacksFive() throws Exception {
		int potions = Player.countItem(70);
		Item item = dropBeside(70);
		Phone.frames(2);
		assertTrue(item.hasFlag(4));
		assertEquals(potions + 1, Player.countItem(70));
		assertTrue(Phone.said(1070));
		World.player.giveItem(70, 9);
		// After 9 more potions, no potion slot among the 24 holds more than 5.
		for (int slot = 0; slot < 24; slot++) {
			assertTrue("stacks hold 5", Player.itemAt(slot) != 70 || World.player.slotAmount(slot) <= 5);
		}
		// In mode 0 nothing is picked up by itself; key 0 picks up by hand.
		Player.pickupMode = 0;
		item = dropBeside(70);
		Phone.frames(2);
		assertFalse(item.hasFlag(4));
		Phone.press(Canvas.KEY_NUM0, 1);
		assertTrue("0 picks it up", item.hasFlag(4));
		// Each empty slot of the bag (6 a row) gets item 207 so the next pickup finds no room;
		// they are taken out at the end.
		for (int slot = 0; slot < 6 * Player.getBagRows(); slot++) {
			if (Player.itemAt(slot) <= 0) {
				World.player.giveItem(207, 1);
			}
		}
		item = dropBeside(73);
		Phone.press(Canvas.KEY_NUM0, 1);
		assertFalse("a full bag leaves it lying", item.hasFlag(4));
		assertTrue(Phone.said(787));
		World.player.consumeItem(207, Player.countItem(207));
	}

	/**
	 * Returns the first bag slot holding the item, or -1 when none does.
	 */
	private static int slotOf(int itemId) {
		for (int slot = 0; slot < 6 * Player.getBagRows(); slot++) {
			if (Player.itemAt(slot) == itemId) {
				return slot;
			}
		}
		return -1;
	}

	@Test
	public void theBagUsesAndEquips() throws Exception {
		World.player.giveItem(70, 1);
		Player.hp = 10;
		// The star key opens the bag, scene 25; the loop moves down until the potion given above
		// is selected, so it never ends if the potion is missing.
		Phone.press(Canvas.KEY_STAR, 1);
		Scene bag = Game.scenes.current();
		assertEquals(25, bag.type);
		while (Player.itemAt(bag.selected) != 70) {
			Phone.press(Phone.action(Canvas.DOWN), 1);
		}
		Phone.fire();
		// The potion heals 50 here: hp 10 becomes 60.
		assertEquals("drinks the potion", 60, Player.hp);
		Phone.press(Canvas.KEY_POUND, 1);
		assertNull(Game.scenes.current());
		// Book 80 puts skill 15 in slot 3 in place of skill 1; a second book is refused with 792,
		// and with 788 once the slot is empty.
		World.player.giveItem(80, 2);
		World.player.useItemAt(slotOf(80));
		assertEquals("the book teaches 15 in place of 1", 15, Player.skillAt(3));
		World.player.useItemAt(slotOf(80));
		assertTrue(Phone.said(792));
		Player.skillSlots[3] = 0;
		World.player.useItemAt(slotOf(80));
		assertTrue("not yet", Phone.said(788));
		Player.skillSlots[3] = 15;
		// Box 65 reports its contents in a message starting 获得: and writes the record.
		World.player.giveItem(65, 1);
		World.player.useItemAt(slotOf(65));
		assertTrue(MessageBox.shared.text.startsWith("获得:"));
		assertNotNull("the box saves", Core.loadRecord());
		int level = Player.level;
		// Item 98 raises the level by 1 and item 99 adds a bag row.
		World.player.giveItem(98, 1);
		World.player.useItemAt(slotOf(98));
		assertEquals(level + 1, Player.level);
		int rows = Player.getBagRows();
		World.player.giveItem(99, 1);
		World.player.useItemAt(slotOf(99));
		assertEquals(rows + 1, Player.getBagRows());
		assertTrue(Phone.said(631));
		World.player.giveItem(207, 1);
		int attack = Player.attack;
		// Weapon 207 replaces 206: attack loses 206's 3 and gains 207's 8, and 206 goes back into
		// the bag.
		World.player.equip(207);
		assertEquals(207, Player.equippedWeapon(0));
		assertEquals(attack - 3 + 8, Player.attack);
		assertTrue("the old piece goes back", slotOf(206) >= 0);
		// Weapon 208 needs level 3, so equipping it is refused and 207 stays on.
		World.player.giveItem(208, 1);
		World.player.equip(208);
		assertTrue("level 3 needed", Phone.said(789));
		assertEquals(207, Player.equippedWeapon(0));
		World.player.giveItem(1, 1);
		World.player.useItemAt(slotOf(1));
		assertTrue(Phone.said(793));
	}

	@Test
	public void theShopSellsAtItsPriceAndBuysBack() throws Exception {
		// The NPC at (248, 72) opens shop 33 with the potion selected; FIRE buys one for 20.
		Phone.talk(248, 72);
		Scene shop = Game.scenes.current();
		assertEquals(33, shop.type);
		int potions = Player.countItem(70);
		Phone.fire();
		assertEquals(potions + 1, Player.countItem(70));
		assertEquals(1000 - 20, Player.money);
		// With item 599 in the bag the price halves to 10.
		World.player.giveItem(599, 1);
		Phone.fire();
		assertEquals("599 halves prices", 1000 - 20 - 10, Player.money);
		// With 5 money the buy is refused with 798, so the count stays at two.
		Player.money = 5;
		Phone.fire();
		assertEquals(potions + 2, Player.countItem(70));
		assertTrue("no money, no payment", Phone.said(798));
		// With payment offered, Payment.pay returns false, so neither the potion count nor the
		// money changes.
		Payment.setAvailable(true);
		Phone.fire();
		Payment.setAvailable(false);
		assertEquals("the payment ends unpaid", potions + 2, Player.countItem(70));
		assertEquals(5, Player.money);
		Player.money = 1000;
		// Repeats are refused: a second 95 shows 974 and keeps buff 8 in place 7, a second 98
		// shows 130, and the scroll 700 in town shows 129.
		World.player.buyItem(95, 1, 150);
		assertTrue(Phone.said(941));
		World.player.buyItem(95, 1, 150);
		assertTrue(Phone.said(974));
		assertEquals(8, Player.activeBuffId(7));
		World.player.buyItem(98, 1, 200);
		assertTrue(Phone.said(131));
		assertEquals(1, Player.branchLevel(0));
		World.player.buyItem(98, 1, 200);
		assertTrue(Phone.said(130));
		World.player.buyItem(700, 1, 50);
		assertTrue("already in town", Phone.said(129));
		// Only the accepted buys cost money: 1000 less 150 and 200 leaves 650.
		assertEquals("what is refused is not paid", 1000 - 150 - 200, Player.money);
		// RIGHT turns the shop to selling from the bag.
		Phone.press(Phone.action(Canvas.RIGHT), 1);
		int money = Player.money;
		while (Player.itemAt(shop.selected) != 70) {
			Phone.press(Phone.action(Canvas.DOWN), 1);
		}
		int amount = World.player.slotAmount(shop.selected);
		Phone.fire();
		// Selling takes the whole stack at 20 each: 4 potions bring 80.
		assertEquals("sells the stack", money + 20 * amount, Player.money);
		// sellItem takes the slot shifted left one bit; item 599 is refused with 810.
		World.player.sellItem(slotOf(599) << 1, 1);
		assertTrue(Phone.said(810));
		Phone.press(Canvas.KEY_POUND, 1);
	}

	@Test
	public void theShopsBagRowsStopAtFourteen() throws Exception {
		int money = Player.money;
		// Rows are bought at 300 each, with money restored after each buy, until there are 14
		// expansions.
		while (Player.getBagExpansions() < 14) {
			World.player.buyItem(99, 1, 300);
			assertTrue(Phone.said(942));
			Player.money = money;
		}
		// The next row is refused with 943, returns false and takes nothing.
		assertFalse(World.player.buyItem(99, 1, 300));
		assertTrue(Phone.said(943));
		assertEquals("a row not had is not paid", money, Player.money);
	}

	@Test
	public void theTownScrollTakesHimBackFromTheField() throws Exception {
		Phone.go(1, 0);
		// The field NPC at (100, 256) has quests and a shop; DOWN then FIRE picks the shop.
		Phone.talk(100, 256);
		Phone.press(Phone.action(Canvas.DOWN), 1);
		Phone.fire();
		assertEquals(33, Game.scenes.current().type);
		// Buying the scroll opens scene 15 and sets game state 24; the next frame moves him to map
		// 0, and FIRE closes it, back to state 0.
		World.player.buyItem(700, 1, 50);
		assertEquals(15, Game.scenes.current().type);
		assertEquals(24, BaseGame.gameState);
		Phone.frames(1);
		assertEquals(0, Game.mapId);
		Phone.fire();
		assertNull(Game.scenes.current());
		assertEquals(0, BaseGame.gameState);
	}

	@Test
	public void theForgeCraftsOrFailsOrSaysWhatIsMissing() throws Exception {
		Phone.go(1, 0);
		// The forge board opens straight from the NPC at (150, 256).
		Phone.talk(150, 256);
		assertSame(Scene.forgeBoard, Game.scenes.current());
		Phone.fire();
		assertTrue("no ore", MessageBox.shared.text.indexOf(Assets.text(879)) >= 0);
		World.player.giveItem(1, 5);
		World.player.giveItem(1, 5);
		// Ore is there now, but 10 money is short, so text 798 shows.
		Player.money = 10;
		Phone.fire();
		assertTrue(MessageBox.shared.text.indexOf(Assets.text(798)) >= 0);
		int ore = Player.countItem(1);
		// Each try at sword 208 takes 3 ore and 50 money whether it is made (799) or fails (800),
		// and saves either way.
		for (int i = 0; i < 3; i++) {
			Player.money = 50;
			int swords = Player.countItem(208);
			Phone.fire();
			assertEquals("materials gone either way", ore - 3 * (i + 1), Player.countItem(1));
			assertEquals(0, Player.money);
			boolean made = Player.countItem(208) == swords + 1 && MessageBox.shared.text.indexOf(Assets.text(799)) >= 0;
			boolean failed = Player.countItem(208) == swords && MessageBox.shared.text.indexOf(Assets.text(800)) >= 0;
			assertTrue(made || failed);
			assertNotNull(Core.loadRecord());
		}
		Phone.press(Canvas.KEY_POUND, 1);
	}
}
