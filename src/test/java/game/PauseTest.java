/*
 * Tests that pausing freezes the world and that digit codes typed while paused still take effect.
 * Each code goes through code(), which presses key 1 to pause and then sends one key per digit.
 * The second test applies several codes on level 3 and checks gold, revealed towns, class stats, a
 * tile and the unit count. It then checks that a retry restores the level and that a further code
 * moves on to level 4.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CheatCodes;
import unnamed.Cell;
import unnamed.Dialogs;
import unnamed.GameWorld;

public class PauseTest {

	@Test
	public void zeroPausesTheWorldAndResumesIt() throws Exception {
		Game.start();
		Game.level(-1);
		Game.key(1);
		// The count is read after the pause, so an unchanged value 200 ms later shows no world
		// update ran.
		int ticks = GameWorld.ticks;
		Thread.sleep(200);
		assertEquals(ticks, GameWorld.ticks);
		Game.key(1);
		Thread.sleep(200);
		assertTrue(GameWorld.ticks > ticks);
	}

	@Test
	public void codesTypedWhilePausedDoTheirWork() throws Exception {
		Game.start();
		Game.level(3);
		LevelTest.clearDialogs();
		Cell town = GameWorld.getPlayer(0);
		int gold = CheatCodes.amount(0);
		// the stock list comes as a dialog
		code("78625");
		Thread.sleep(300);
		assertNotNull(Dialogs.current());
		Game.key(6);
		code("56886");
		assertEquals(gold + 10000, CheatCodes.amount(0));
		code("8439255");
		for (int i = 0; i < GameWorld.getPlayerCount(); i++) {
			assertTrue(GameWorld.getPlayer(i).revealed);
		}
		code("385546873");
		// After this code, column 1 of every class row must equal column 0.
		for (int c = 0; c < town.classStats.length; c++) {
			assertEquals(town.classStats[c][1], town.classStats[c][0]);
		}
		code("46827466");
		assertEquals(8, town.tileAt(2, 2).type);
		int units = Cell.getUnits().size();
		code("74728372469");
		assertEquals(units + 1, Cell.getUnits().size());
		// retry: the level starts again as it began
		code("56737");
		// The retry reloads level 3, so gold and tile (2,2) must be back to their values from
		// before the codes.
		Game.loaded();
		assertEquals(3, GameWorld.level);
		assertEquals(gold, CheatCodes.amount(0));
		assertEquals(0, GameWorld.getPlayer(0).tileAt(2, 2).type);
		code("946637");
		Game.loaded();
		assertEquals(4, GameWorld.level);
	}

	/** Pauses with '0', then types the digits (HG codes 9..18). */
	private static void code(String digits) {
		Game.key(1);
		for (int i = 0; i < digits.length(); i++) {
			// Digits map to key codes 9 to 18, e.g. '7' gives 9 + 7 = 16.
			Game.key(9 + digits.charAt(i) - '0');
		}
	}
}
