/*
 * Checks talking to NPCs, taking and handing in quests, and map events in the running game. Each
 * test starts in town at map 0 entry 0. type() gives the open scene's type or -1, close() presses
 * # until no scene is left open, and hudLine finds the HUD quest line holding a quest's name, or
 * null.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class QuestTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
	}

	@Before
	public void town() throws Exception {
		Phone.go(0, 0);
	}

	private static int type() {
		return Game.scenes.current() == null ? -1 : Game.scenes.current().type;
	}

	private static void close() throws InterruptedException {
		while (Game.scenes.current() != null) {
			Phone.press(Canvas.KEY_POUND, 1);
		}
	}

	private static String hudLine(int questId) {
		String name = Assets.text(QuestManager.getField(questId, 0));
		for (int i = 0; i < Hud.questLines.length; i++) {
			if (Hud.questLines[i] != null && Hud.questLines[i].indexOf(name) >= 0) {
				return Hud.questLines[i];
			}
		}
		return null;
	}

	@Test
	public void talkingOpensWhatTheNpcHas() throws Exception {
		// At (120, 216) he faces a tree, so FIRE dashes instead of opening a scene; 8 frames let
		// the dash end.
		Phone.talk(120, 216);
		assertEquals("a tree is scenery: he dashes", 3, World.player.state);
		assertEquals(-1, type());
		Phone.frames(8);
		Phone.talk(56, 216);
		assertEquals("the smith with quests", 6, type());
		close();
		Phone.talk(248, 216);
		assertEquals("the keeper", 4, type());
		Phone.press(Phone.action(Canvas.DOWN), 1);
		Phone.fire();
		Phone.frames(1);
		assertEquals("travels to the field", 1, Game.mapId);
		Phone.talk(100, 256);
		assertEquals("quests and a shop", 5, type());
		close();
	}

	// talks to the NPC and, on the board or panel that opens, presses FIRE (panel: twice, for its quests)
	private static void takeUp(int px, int py) throws InterruptedException {
		Phone.talk(px, py);
		if (type() != 10) {
			Phone.fire();
		}
		Phone.fire();
		close();
	}

	@Test
	public void questsAreAcceptedFollowedAndHandedIn() throws Exception {
		// Quest 36 from the smith at (56, 64) is accepted and named in the first notice and in its
		// HUD line.
		takeUp(56, 64);
		assertTrue(QuestManager.isAccepted(QuestManager.getStatus(36)));
		assertEquals("接受：" + Assets.text(3601), Player.questNotices[0]);
		assertTrue(hudLine(36).indexOf("0\\0/\\13") >= 0);
		// Talking to him again before it is done shows 8115 in a message box that FIRE closes.
		Phone.talk(56, 64);
		assertTrue("accepted, unfinished", Phone.said(8115));
		Phone.fire();
		assertFalse(MessageBox.shared.isModal());
		takeUp(56, 216);
		Phone.go(1, 0);
		takeUp(100, 256);
		// The three NPCs give quests 36, 37 and 39, in that order.
		assertArrayEquals(new int[] { 36, 37, 39 }, Player.acceptedQuestIds());
		// Each pass re-enters map 1 and kills monsters[0], three kills in all.
		for (int i = 0; i < 3; i++) {
			Phone.go(1, 0);
			((Monster) World.monsters[0]).hurt(1000);
			Phone.frames(1);
		}
		assertTrue("kills counted", hudLine(36).indexOf("3\\0/\\13") >= 0);
		assertTrue(hudLine(36).endsWith(Assets.text(355)));
		Phone.go(0, 0);
		int money = Player.money;
		int exp = Player.exp;
		Phone.talk(56, 64);
		// With a quest ready to hand in, his board shows all his quests (param -1); afterwards it
		// opens on his next, 38.
		assertEquals("one to hand in: the board of all his", -1, Scene.questBoard.param);
		Phone.fire();
		close();
		Phone.frames(1);
		assertTrue(QuestManager.isCompleted(QuestManager.getStatus(36)));
		// Quest 36 pays 30 money and 50 exp, and leaves one 207, no 206 and no weapon on.
		assertEquals(money + 30, Player.money);
		assertEquals(exp + 50, Player.exp);
		assertEquals("quest 36 takes the starter gear back", 1, Player.countItem(207));
		assertEquals(-1, Player.equippedWeapon(0));
		assertEquals(0, Player.countItem(206));
		Phone.talk(56, 64);
		assertEquals("then the board on his next quest", 38, Scene.questBoard.param);
		close();
		// Quest 37 takes both of the 2 item 1 given, pays 20 and leaves the HUD, with its notice
		// last.
		World.player.giveItem(1, 2);
		money = Player.money;
		takeUp(56, 216);
		assertTrue(QuestManager.isCompleted(QuestManager.getStatus(37)));
		assertEquals("its items are taken", 0, Player.countItem(1));
		assertEquals(money + 20, Player.money);
		assertEquals("完成：" + Assets.text(3701), Player.questNotices[Player.questNotices.length - 1]);
		assertNull(hudLine(37));
	}

	@Test
	public void mapEventsChangeMapsPlayTextsAndCastSkills() throws Exception {
		// Walking east from (290, 120) leaves town for map 1; walking west from (24, 88) returns
		// to town near x 280.
		Phone.place(290, 120);
		Phone.press(Phone.action(Canvas.RIGHT), 10);
		Phone.frames(1);
		assertEquals(1, Game.mapId);
		Phone.place(24, 88);
		Phone.press(Phone.action(Canvas.LEFT), 5);
		Phone.frames(1);
		assertEquals("back in town at its east entry", 0, Game.mapId);
		assertTrue(Math.abs((World.player.fx >> 8) - 280) < 16);
		Phone.go(1, 0);
		// The event at (100, 46) shows text 950, ignores movement until FIRE, then frees the game.
		Phone.place(100, 46);
		Phone.press(Phone.action(Canvas.RIGHT), 10);
		assertTrue(Core.isBusy());
		assertEquals(ResourceLoader.formatText(Assets.text(950)), MessageBox.shared.text);
		int x = World.player.fx;
		Phone.press(Phone.action(Canvas.RIGHT), 5);
		assertEquals("no input while it shows", x, World.player.fx);
		Phone.fire();
		assertFalse(Core.isBusy());
		Monster monster = (Monster) World.monsters[1];
		int hp = monster.hp;
		// The event at (290, 216) casts a skill that hurts monsters[1].
		Phone.place(290, 216);
		Phone.press(Phone.action(Canvas.RIGHT), 6);
		assertTrue("the event's skill hurts it", monster.hp < hp);
	}
}
