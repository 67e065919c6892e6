/*
 * Checks the game at its start: in town with the starter gear and skills, the MIDlet's pause,
 * resume and destroy, and walking, turning and walls with the camera following. Phone keeps the
 * loop paused and steps frames itself, so pauseResumeAndExit runs the real loop and ends by
 * setting gameState back to 0 and pausing again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
	}

	@Test
	public void startsInTownWithStarterGearAndSkills() throws Exception {
		Phone.frames(1);
		assertEquals(0, Game.mapId);
		assertNotNull(World.player);
		assertFalse(Hud.statsDirty);
		assertEquals(206, Player.equippedWeapon(0));
		assertEquals(106, Player.equippedArmor(0));
		assertEquals(306, Player.equippedAccessory(0));
		assertArrayEquals(new int[] { 3, 2, 4, 1 }, Player.skillSlots);
		assertEquals(Player.maxHp, Player.hp);
	}

	@Test
	public void pauseResumeAndExit() throws Exception {
		JMIDlet midlet = (JMIDlet) MIDletBridge.getCurrentMIDlet();
		MainGame game = JMIDlet.game;
		// The running loop advances Engine.now by itself; once paused it must stay still.
		midlet.startApp();
		Thread.sleep(300);
		midlet.pauseApp();
		Thread.sleep(150);
		long stopped = Engine.now;
		Thread.sleep(300);
		assertEquals("no frames while paused", stopped, Engine.now);
		midlet.startApp();
		Thread.sleep(300);
		assertSame(game, JMIDlet.game);
		assertTrue("frames run again", Engine.now > stopped);
		midlet.destroyApp(true);
		Thread.sleep(200);
		// destroyApp sets gameState to -1 and the loop stops.
		assertEquals(-1, BaseGame.gameState);
		long ended = Engine.now;
		Thread.sleep(200);
		assertEquals("the loop has ended", ended, Engine.now);
		BaseGame.gameState = 0;
		game.pause();
	}

	@Test
	public void walksTurnsStopsAtWallsAndTheViewFollows() throws Exception {
		Phone.place(168, 120);
		Phone.frames(1);
		int cameraY = Core.cameraY;
		Phone.press(Phone.action(Canvas.DOWN), 20);
		// Rows are 16 pixels and fy counts 256 a pixel, so row 9 means pixel y 144 to 159.
		assertEquals("the wall below (row 10) stops him in row 9", 9, (World.player.fy >> 8) / 16);
		assertTrue(Core.cameraY > cameraY);
		Phone.press(Canvas.KEY_NUM4, 5);
		assertTrue(World.player.fx >> 8 < 168);
		assertEquals(3, (World.player.sprite.getFrame() - 1) % 4);
		Phone.place(24, 40);
		// (88, 10) is the top centre of the 176-wide screen.
		JMIDlet.game.pointerPressed(88, 10);
		Phone.frames(10);
		JMIDlet.game.pointerReleased(88, 10);
		assertEquals("the touch grid's top cell walks him up to the top wall", 1, (World.player.fy >> 8) / 16);
		World.player.addMessage("hello", 0);
		Phone.frames(1);
		assertEquals("hello", Player.messageLog[0]);
		// Within 30 frames the message line scrolls away.
		Phone.frames(30);
		assertNull("the message line scrolls away", Player.messageLog[0]);
	}
}
