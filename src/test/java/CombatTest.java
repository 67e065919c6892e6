/*
 * Drives the running game through Phone to check combat in the field: the dash and the combo
 * counter, skill keys and their refusals, monster hits and buffs, death and its panel, and
 * experience and levels. Before each test field() loads map 1, puts the hero beside monsters[0]
 * facing it and runs a frame. The game's state carries over from test to test, so some tests put
 * back what they change (skill slot, MP, defense, the hero's place) for those after.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the level test runs last: the last level is for good
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
	}

	private Monster monster;

	// in the field, the hero beside the first slime, facing it
	@Before
	public void field() throws Exception {
		Phone.go(1, 0);
		monster = (Monster) World.monsters[0];
		Phone.place(190, 60);
		World.player.setDirection(0x2040);
		World.player.setState(0);
		Phone.frames(1);
	}

	// the effect of this id that stands on the actor, or null
	static Effect shown(int effectId, Actor on) {
		for (int i = 0; i < World.actors.size(); i++) {
			Object actor = World.actors.elementAt(i);
			// Column 0 of the effect's row is compared with the id, and fx is compared within 1024
			// units; with 256 units a pixel (the other tests read pixels as fx >> 8), that is 4
			// pixels either side.
			if (actor instanceof Effect && ((Effect) actor).definition.values[0] == effectId && Math.abs(((Effect) actor).fx - on.fx) < 1024) {
				return (Effect) actor;
			}
		}
		return null;
	}

	// the white of its picture, drawn on black where the effect stands
	private static boolean pictureShown(Effect effect) {
		Image screen = Image.createImage(176, 220);
		Graphics g = Engine.graphics;
		// draw() paints through Engine.graphics, so it is pointed at an off-screen 176x220 image
		// and put back afterwards so that later frames draw to the screen again.
		Engine.graphics = screen.getGraphics();
		// A new Graphics starts with black as its colour, so this fills the image black and only
		// the effect's own pixels can be white.
		Engine.graphics.fillRect(0, 0, 176, 220);
		effect.draw();
		Engine.graphics = g;
		int[] pixel = new int[1];
		// One pixel 4 above the effect's screen point is read, and the alpha byte is masked off so
		// only pure white counts.
		screen.getRGB(pixel, 0, 1, effect.screenX, effect.screenY - 4, 1, 1);
		return (pixel[0] & 0xffffff) == 0xffffff;
	}

	// what the HUD's combo counter draws at its place
	private static boolean comboShown() {
		Image screen = Image.createImage(176, 220);
		Graphics g = Engine.graphics;
		Engine.graphics = screen.getGraphics();
		World.player.drawCombo();
		Engine.graphics = g;
		int[] pixels = new int[60 * 16];
		// Only pure yellow anywhere in the 60x16 block from (110, 40) counts as the counter being
		// drawn.
		screen.getRGB(pixels, 0, 60, 110, 40, 60, 16);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == 0xffff00) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void dashHitsTheMonsterAndCountsACombo() throws Exception {
		int hp = monster.hp;
		// Key 5 dashes: state 3 and sprite frame 25 (getFrame is one higher).
		JMIDlet.game.keyPressed(Canvas.KEY_NUM5);
		Phone.frames(1);
		assertEquals(3, World.player.state);
		assertEquals(25, World.player.sprite.getFrame() - 1);
		Phone.frames(1);
		JMIDlet.game.keyReleased(Canvas.KEY_NUM5);
		// The dash takes the hero's attack less 1.
		assertEquals(hp - (Player.attack - 1), monster.hp);
		assertNotNull(shown(51, monster));
		assertFalse(comboShown());
		// The monster's second hit brings the combo to 2, the first count the counter draws.
		monster.hurt(1);
		assertTrue("the combo counter shows from 2 hits", comboShown());
		// With the two hits before, 18 more make 20, which the test expects to give a bonus of 30.
		for (int i = 0; i < 18; i++) {
			World.player.addCombo();
		}
		assertEquals(30, World.player.getComboBonus());
		// Each frame is followed by a 50 ms sleep, so 62 frames give the combo over 3 seconds to
		// run out.
		Phone.frames(62);
		assertEquals("the combo ends with its effect", 0, World.player.getComboBonus());
		// (88, 110) is the centre of the 176x220 screen.
		JMIDlet.game.pointerPressed(88, 110);
		Phone.frames(1);
		assertEquals("the touch grid's centre dashes too", 25, World.player.sprite.getFrame() - 1);
		Phone.frames(8);
		assertEquals("held, the next step follows", 29, World.player.sprite.getFrame() - 1);
		JMIDlet.game.pointerReleased(88, 110);
		Phone.place(100, 200); // away from the slime, so that it lives on for the tests after
		Phone.frames(8);
		// Key 5 held for 9 frames reaches the next step, frame 29, as holding the pointer did.
		Phone.press(Canvas.KEY_NUM5, 9);
		assertEquals("so does the key's", 29, World.player.sprite.getFrame() - 1);
	}

	@Test
	public void skillKeysCastOrSayWhyNot() throws Exception {
		int hp = monster.hp;
		int mp = Player.mp;
		// Key 1 casts the skill in the first slot, skill 3, for 8 MP.
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM1, 1);
		assertEquals("skill 3 costs its MP", mp - 8, Player.mp);
		assertEquals(6, World.player.state);
		// The skill hits for 130% of attack less 1 in integer arithmetic: attack 20 gives 26 less
		// 1, so 25.
		assertEquals(hp - (Player.attack * 130 / 100 - 1), monster.hp);
		assertTrue("the effect draws its picture", pictureShown(shown(14, World.player)));
		// Eight frames later the skill is still cooling down, so a second press is refused with
		// text 786.
		Phone.frames(8);
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM1, 1);
		assertTrue("cooling down", Phone.said(786));
		// Turned away from the slime, the press is refused for want of a target, with text 628.
		World.player.setDirection(0x404);
		World.player.setState(0);
		Phone.frames(10);
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM1, 1);
		assertTrue("no target in front", Phone.said(628));
		Player.mp = 0;
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM3, 1);
		assertTrue("no MP", Phone.said(785));
		// Slot 3 is emptied for the empty-slot text, then it and MP are restored so later tests
		// cast as at the start.
		Player.skillSlots[3] = 0;
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM9, 1);
		assertTrue("empty slot", Phone.said(133));
		Player.skillSlots[3] = 1;
		Player.mp = Player.maxMp;
	}

	@Test
	public void monstersComeAndHitLessHalfTheDefenseWithTheirBuff() throws Exception {
		// Out of reach, the slime walks toward the hero, so its fx falls.
		Phone.place(150, 76);
		int x = monster.fx;
		Phone.frames(2);
		assertTrue("it walks to the hero", monster.fx < x);
		Phone.place(196, 60);
		int hp = Player.hp;
		// Waits up to 30 frames for the slime's first hit.
		for (int i = 0; i < 30 && Player.hp == hp; i++) {
			Phone.frames(1);
		}
		// A hit takes the monster's attack less half the defense, at least 1: attack 10 against
		// defense 6 takes 7.
		assertEquals(hp - Math.max(1, monster.attack - Player.defense / 2), Player.hp);
		assertEquals("its skill slows him", 1, Player.activeBuffId(0));
		Phone.frames(1);
		assertNotNull(shown(30, World.player));
		Player.castingSkill = true;
		hp = Player.hp;
		Phone.frames(25);
		assertEquals("no damage while he casts", hp, Player.hp);
		Player.castingSkill = false;
		int defense = Player.defense;
		// With defense 100 the formula falls below 1, so over 25 frames exactly one hit of 1
		// lands.
		Player.defense = 100;
		Phone.frames(25);
		assertEquals("at least 1", hp - 1, Player.hp);
		Player.defense = defense;
		Player.money = 1000;
		// Item 95 is the charm; with one potion in the bag and hp set to 20, the charm drinks the
		// potion by itself.
		World.player.buyItem(95, 1, 150);
		World.player.giveItem(70, 1);
		Player.hp = 20;
		Phone.frames(25);
		assertEquals("the charm drinks a potion", 0, Player.countItem(70));
		assertTrue(Player.hp > 20);
	}

	@Test
	public void deathOpensThePanelToResurrectOrGoBackToTown() throws Exception {
		Player.hp = 1;
		// At hp 1 the slime's next hit kills him.
		for (int i = 0; i < 30 && Player.hp > 0; i++) {
			Phone.frames(1);
		}
		assertEquals(4, World.player.state);
		assertEquals("the dying pose", 17, World.player.sprite.getFrame() - 1);
		Phone.frames(7);
		assertEquals("lies dead", 5, World.player.state);
		assertNull(Game.scenes.current());
		Phone.frames(20);
		Scene panel = Game.scenes.current();
		assertEquals(42, panel.type);
		// FIRE on panel 42 resurrects only with item 69 in the bag, which it then uses up.
		Phone.fire();
		assertSame("no item 69: he stays dead", panel, Game.scenes.current());
		World.player.giveItem(69, 1);
		Phone.fire();
		assertNull(Game.scenes.current());
		assertEquals(0, World.player.state);
		assertEquals(Player.maxHp, Player.hp);
		assertEquals(0, Player.countItem(69));
		// Exp 10 above the level's start loses 30% of that, 3, on the way back to town, leaving 7.
		Player.exp = Player.currentLevelExp + 10;
		Player.hp = 1;
		for (int i = 0; i < 30 && Game.scenes.current() == null; i++) {
			Phone.frames(1);
		}
		Phone.frames(30);
		// DOWN moves to the panel's second choice, which returns him to town with full hp.
		Phone.press(Phone.action(Canvas.DOWN), 1);
		Phone.fire();
		Phone.frames(1);
		assertEquals("back in town", 0, Game.mapId);
		assertEquals("less 30% of this level's exp", Player.currentLevelExp + 7, Player.exp);
		assertEquals(Player.maxHp, Player.hp);
	}

	@Test
	public void whenKillsBringExpToTheTableTheLevelRisesUpToTheLast() throws Exception {
		// Exp starts at 0, so the kill's 20 exp and 15 money can be checked exactly.
		Player.exp = 0;
		int money = Player.money;
		monster.hurt(1000);
		Phone.frames(1);
		assertTrue(monster.hasFlag(4));
		assertEquals(20, Player.exp);
		assertEquals(money + 15, Player.money);
		int attack = Player.baseAttack;
		int level = Player.level;
		((Monster) World.monsters[0]).hurt(1000);
		Phone.frames(1);
		assertEquals(level + 1, Player.level);
		assertEquals(attack + 2, Player.baseAttack);
		assertEquals(Player.maxHp, Player.hp);
		assertNotNull("the level-up effect", shown(2, World.player));
		// Topping exp up to 250 reaches level 5, which gives box 65.
		Player.addExp(250 - Player.exp);
		Phone.frames(4);
		assertEquals(5, Player.level);
		assertEquals("box 65 at level 5", 1, Player.countItem(65));
		// 5000 more passes the last level, 10; from then on addExp adds nothing.
		Player.addExp(5000);
		Phone.frames(6);
		assertEquals(10, Player.level);
		int exp = Player.exp;
		Player.addExp(100);
		assertEquals("exp stops at the last level", exp, Player.exp);
	}
}
