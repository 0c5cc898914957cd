package game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import unnamed.Cell;
import unnamed.CheatCodes;
import unnamed.GameWorld;
import unnamed.Path;
import unnamed.TutorialManager;
import unnamed.Unit;

public class SaveTest {

	@Test
	public void leaveWithASaveThenContinueBringsTheGameBackAlsoAfterARestart() throws Exception {
		Game.start();
		Game.level(1);
		LevelTest.clearDialogs();
		// gold, a building, a unit and a revealed town beyond the level's start
		code("56886");
		code("46827466");
		code("74728372469");
		code("8439255");
		// Key 8 opens the game menu first, so the world stands still while it is written out.
		Game.key(8);
		String saved = world();
		// Command 24 leaves with a save; command 23, used further down, leaves without one.
		Game.command(24, 0);
		continueGame(2);
		assertEquals(saved, world());
		// the phone is switched off and on: the MIDlet starts again over the same record stores
		Game.restart();
		continueGame(2);
		assertEquals(saved, world());
	}

	@Test
	public void levelMinusOneKeepsItsOwnSaveAndLeavingWithoutOneKeepsTheLast() throws Exception {
		Game.start();
		Game.level(2);
		Game.key(8);
		String level2 = world();
		Game.command(24, 0);
		Game.level(-1);
		// This is the gold expected once the code below adds 10000.
		int gold = CheatCodes.amount(0) + 10000;
		code("56886");
		Game.key(8);
		Game.command(24, 0);
		// Record 3 holds level -1; level 2 stays in record 2.
		continueGame(3);
		assertEquals(-1, GameWorld.level);
		assertEquals(gold, CheatCodes.amount(0));
		Game.key(8);
		code("56886");
		Game.key(8);
		// This leave writes no save, so the second 10000 is lost and record 3 still holds the
		// earlier gold.
		Game.command(23, 0);
		continueGame(3);
		assertEquals(gold, CheatCodes.amount(0));
		continueGame(2);
		assertEquals(level2, world());
	}

	/**
	 * The main menu's continue entry: loads the record, waits for the map and opens the game menu,
	 * which holds the world still.
	 */
	private static void continueGame(int record) throws Exception {
		// Waits for any load in progress before choosing continue, and again for the map after it.
		Game.loaded();
		Game.command(0x2004, record);
		Game.loaded();
		Game.key(8);
	}

	private static void code(String digits) {
		Game.key(1);
		for (int i = 0; i < digits.length(); i++) {
			Game.key(9 + digits.charAt(i) - '0');
		}
	}

	/** Towns with their buildings, the store, the units and the objectives, as text. */
	private static String world() {
		final StringBuffer b = new StringBuffer();
		Game.run(new Runnable() {
			public void run() {
				b.append(GameWorld.level).append(' ').append(TutorialManager.step).append(' ');
				b.append(TutorialManager.mainItems.size()).append(TutorialManager.hudItems.size());
				// Resource r is asked for as r << 16, e.g. resource 1 as 65536.
				for (int r = 0; r < 8; r++) {
					b.append(' ').append(CheatCodes.amount(r << 16));
				}
				for (int i = 0; i < GameWorld.getPlayerCount(); i++) {
					Cell c = GameWorld.getPlayer(i);
					b.append("\n").append(c.controlType).append(c.owner).append(c.revealed).append(c.rank);
					for (int k = 0; k < c.classStats.length; k++) {
						b.append(' ').append(c.classStats[k][0]).append('/').append(c.classStats[k][1]);
					}
					for (int x = 0; x < c.tiles.length; x++) {
						for (int y = 0; y < c.tiles[x].length; y++) {
							Path p = c.tiles[x][y];
							// Only built tiles are written; type 0 is skipped.
							if (p.type != 0) {
								b.append(" [").append(x).append(',').append(y).append(' ').append(p.type).append(p.level)
										.append(p.tier).append(p.state).append(p.owned).append(p.getCount(0)).append(']');
							}
						}
					}
				}
				// saved last to first: compared as a set
				Vector units = new Vector();
				for (int i = 0; i < Cell.getUnits().size(); i++) {
					Unit u = (Unit) Cell.getUnits().elementAt(i);
					String s = "\n" + u.kind + GameWorld.indexOf(u.cell) + GameWorld.indexOf(u.target) + ' ' + u.x + ',' + u.y + ' '
							+ u.state + u.getCount(0);
					// Insertion sort, so the same units in any order give the same text.
					int at = 0;
					while (at < units.size() && s.compareTo((String) units.elementAt(at)) > 0) {
						at++;
					}
					units.insertElementAt(s, at);
				}
				for (int i = 0; i < units.size(); i++) {
					b.append(units.elementAt(i));
				}
			}
		});
		return b.toString();
	}
}
