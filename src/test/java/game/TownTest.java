/*
 * Tests town life on levels 1 and 2 by running world updates directly rather than waiting on real
 * time. day() drops dialogs and can replace the meters before it runs the world past one day
 * boundary. It stores in gold whatever gold change income minus upkeep does not explain. The tests
 * cover daily pay, class growth, promotion and demotion, a rank revealing the next town, and
 * notices that refuse unrevealed towns.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Cell;
import unnamed.CheatCodes;
import unnamed.Dialogs;
import unnamed.Flags;
import unnamed.GameWorld;
import unnamed.MenuItem;
import unnamed.MenuItemView;
import unnamed.Panel;
import unnamed.Path;

/** Town life. */
public class TownTest {
	/**
	 * This one-element array lets the Runnable in day() hand its result to the test thread, and it
	 * holds only the last day's value.
	 */
	private static final int[] gold = new int[1];

	/**
	 * The game boots once for the class, and each test then loads its own level.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
	}

	static void untilDialog() throws Exception {
		Game.until(new Game.Check() {
			public boolean holds() {
				return Dialogs.current() != null;
			}
		}, 2000);
	}

	static void clear() {
		Game.run(new Runnable() {
			public void run() {
				Dialogs.clear();
			}
		});
	}

	/**
	 * Drops the dialogs, sets the meters when given, and runs the world into the next day and a
	 * step; gold[0] = the day's gold change less (income - upkeep).
	 */
	static void day(final int[] meters) {
		Game.run(new Runnable() {
			public void run() {
				Dialogs.clear();
				if (meters != null) {
					GameWorld.meters = meters;
					GameWorld.recalcStats();
				}
				// Gold is read after the meters are set, so recalculation does not count as part
				// of the day's change.
				int before = CheatCodes.amount(0);
				// the step after the day counts the homes again
				for (int d = GameWorld.day, step = 4; step > 0; step -= GameWorld.day == d ? 0 : 1) {
					// The step counter drops only once the day has changed, so the update that
					// turns the day takes it from 4 to 3. Three more updates then run before the
					// loop ends.
					GameWorld.updateWorld();
				}
				// For example, a rise of 50 with income 60 and upkeep 10 gives 0, and any nonzero
				// value is an extra charge or gain.
				gold[0] = CheatCodes.amount(0) - before - (GameWorld.income - GameWorld.upkeepCost);
			}
		});
	}

	@Test
	public void daysPayAndNoticesOpenFromTheLeftSoftKey() throws Exception {
		Game.level(1);
		int citizens = GameWorld.getPlayer(0).classStats[0][0];
		int start = CheatCodes.amount(0);
		// Each of eight days must change gold by exactly income minus upkeep.
		for (int i = 0; i < 8; i++) {
			day(null);
			assertEquals(0, gold[0]);
		}
		assertTrue(GameWorld.getPlayer(0).classStats[0][0] > citizens);
		assertTrue(CheatCodes.amount(0) > start);
		clear();
		// The first press opens a list led by a MenuItemView, and the second press must replace
		// that screen.
		Game.key(7);
		Thread.sleep(300);
		Panel list = HG.currentScreen();
		assertTrue(list.getItem(0) instanceof MenuItemView);
		Game.key(7);
		Thread.sleep(300);
		assertNotSame(list, HG.currentScreen());
	}

	@Test
	public void classesGrowArePromotedAndDemoted() throws Exception {
		Game.level(1);
		Flags.set(47, false);
		int[][] stats = GameWorld.getPlayer(0).classStats;
		int[] full = { 100, 100, 100, 100, 100, 100, 100, 100, 100 };
		// 10 of 40 in 2 homes: growth min(2 homes, 4 * 3 / 11 + 2)
		day(full.clone());
		assertEquals(12, stats[0][0]);
		stats[0][0] = 40;
		day(full.clone());
		// one home, half the class, and the cost of the class-1 home
		assertEquals(1, stats[1][2]);
		assertEquals(1, stats[0][2]);
		assertEquals(-Flags.buildCost(1, 1), gold[0]);
		stats[1][0] = 5;
		// With all meters at zero and class 1 cut to 5, class 1 loses its home and class 0 ends
		// with two homes.
		day(new int[9]);
		assertEquals(0, stats[1][2]);
		assertEquals(2, stats[0][2]);
		// the demoted home must build again before it counts
		assertEquals(20, stats[0][1]);
	}

	@Test
	public void aRankRevealsTheNextTownWithItsDialog() throws Exception {
		Game.level(2);
		// Class 0 is set exactly at the first rank threshold, so one day is enough to reach rank
		// 1.
		GameWorld.getPlayer(0).classStats[0][0] = Flags.rankThresholds[0];
		day(null);
		assertEquals(1, GameWorld.getPlayer(0).rank);
		assertTrue(GameWorld.getPlayer(1).revealed);
		untilDialog();
	}

	@Test
	public void aNoticeNeverTakesTheViewToAnUnrevealedTown() throws Exception {
		Game.level(1);
		final boolean[] opened = new boolean[2];
		final Cell town = GameWorld.getPlayer(0);
		final Path home = town.tileAt(5, 5);
		Game.run(new Runnable() {
			public void run() {
				// Opening fails for the notice in town 1, which is unrevealed on level 1. It
				// succeeds for the home in town 0, and the view stays on town 0.
				MenuItem item = new MenuItem((byte) 6);
				item.addNotice(GameWorld.getPlayer(1).tileAt(4, 4));
				opened[0] = item.open();
				item.addNotice(home);
				opened[1] = item.open();
			}
		});
		assertFalse(opened[0]);
		assertTrue(opened[1]);
		assertSame(town, GameWorld.getCurrentPlayer());
	}
}
