/*
 * Checks that the saved hero comes back after a restart, by running the game in two child JVMs
 * that share one file record store under a new user.home. The play run changes the hero, saves and
 * prints a STATE line; the load run only starts and prints it, and the two lines must match.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;

public class SaveTest {
	// The phone, run twice on one file record store: "play" changes the hero and saves, "load" only starts.
	public static void main(String[] args) throws Exception {
		Phone.start("file");
		if (args[0].equals("play")) {
			Player player = World.player;
			player.giveItem(70, 7);
			player.giveItem(99, 1);
			// Seven potions fill slots 0 and 1 at 5 a stack, so slot 2 holds item 99, and using it
			// adds a bag row.
			player.useItemAt(2);
			player.giveItem(207, 1);
			player.equip(207);
			Player.addExp(40);
			player.addMoney(55);
			QuestManager.setStatus(38, 4);
			player.acceptQuest(38, true);
			Phone.frames(2);
			Phone.go(1, 0);
		}
		StringBuffer s = new StringBuffer("map=" + Game.mapId + " hp=" + Player.hp + " lv=" + Player.level + " exp=" + Player.exp + " $=" + Player.money
				+ " rows=" + Player.getBagRows() + " gear=" + Player.equippedWeapon(0) + "," + Player.equippedArmor(0) + ","
				+ Player.equippedAccessory(0) + " quest=" + Player.acceptedQuestIds()[0] + " skills=");
		for (int i = 0; i < 4; i++) {
			s.append(Player.skillAt(i)).append(',');
		}
		for (int i = 0; i < 6; i++) {
			s.append(" ").append(Math.max(0, Player.itemAt(i))).append('x').append(World.player.slotAmount(i));
		}
		System.out.println("STATE " + s);
		// System.exit ends the child JVM with code 0, which run checks.
		System.exit(0);
	}

	private static String run(File home, String mode) throws Exception {
		Process process = new ProcessBuilder("java", "-Duser.home=" + home.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				"SaveTest", mode).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String state = null;
		for (String line; (line = reader.readLine()) != null;) {
			if (line.startsWith("STATE ")) {
				state = line;
			}
		}
		assertEquals(0, process.waitFor());
		return state;
	}

	@Test
	public void theMidletStartedAgainComesBackAsSaved() throws Exception {
		// A new directory under target gives each run of the test an empty store.
		File home = new File("target/rms-" + System.nanoTime());
		String played = run(home, "play");
		assertEquals("STATE map=1 hp=130 lv=2 exp=40 $=155 rows=5 gear=207,106,306 quest=38 skills=3,2,4,1, 70x5 70x2 206x1 0x0 0x0 0x0", played);
		assertEquals(played, run(home, "load"));
	}
}
