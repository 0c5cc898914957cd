/*
 * Tests building on the level-1 map: placing a producer through the '*' ring menu, refused
 * placements, freezing and levelling up a producer, and unloading a fortress. Every test takes its
 * town from level1, which boots a fresh emulator, loads level 1, dismisses its dialogs and moves
 * the world clock on. Keys and commands go through Game, which runs them on the event thread and
 * waits, so each assertion reads the statics after the action has taken effect.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Cell;
import unnamed.CheatCodes;
import unnamed.Dialogs;
import unnamed.Economy;
import unnamed.GameWorld;
import unnamed.Map;
import unnamed.Path;
import unnamed.Unlocks;

public class BuildTest {

	/** Level 1 with its dialogs gone, a whole day ahead. */
	static Cell level1() throws Exception {
		Game.start();
		Game.level(1);
		calm();
		// The clock is set on the event thread, so the game loop cannot update it at the same
		// moment.
		Game.run(new Runnable() {
			public void run() {
				GameWorld.time = GameWorld.day * 9000;
			}
		});
		return GameWorld.getCurrentPlayer();
	}

	/** Dismisses the dialogs that come up until none has come for a while. */
	static void calm() throws Exception {
		// quiet counts milliseconds without a dialog and drops to 0 whenever one is up, which is
		// then dismissed with 6; the loop ends after 12 dialog-free polls in a row (600 ms).
		for (long quiet = 0; quiet < 600; Thread.sleep(50)) {
			quiet = Dialogs.current() == null ? quiet + 50 : 0;
			if (quiet == 0) {
				Game.key(6);
			}
		}
	}

	@Test
	public void producerIsPlacedFromTheRingMenuAndRunsItsOwnEntries() throws Exception {
		Cell town = level1();
		// Key 5 moves the selection until it rests on empty ground (type 0), where the producer
		// can go.
		while (Map.getSelectedPath().type != 0) {
			Game.key(5);
		}
		int gold = CheatCodes.amount(0);
		// '*', left to the producers' sub-menu, right to type 5: command 3, then fire on the map
		Game.keys(new int[] { 19, 3, 6, 4, 6, 6 });
		Path built = Map.getSelectedPath();
		assertEquals(5, built.type);
		assertTrue(town.paths.contains(built));
		// A type-5 producer costs 40 gold, the same amount the next test finds is just enough.
		assertEquals(gold - 40, CheatCodes.amount(0));
		// its ring: left is freeze (7), then unfreeze (8); up is demolish (5)
		Game.keys(new int[] { 6, 3, 6 });
		assertTrue(built.locked);
		Game.keys(new int[] { 6, 3, 6 });
		assertFalse(built.locked);
		// Demolish returns to the map (stage 1) and leaves empty ground selected.
		Game.keys(new int[] { 6, 2, 6 });
		assertEquals(1, HG.getStage());
		assertFalse(town.paths.contains(built));
		assertEquals(0, Map.getSelectedPath().type);
	}

	@Test
	public void placementIsRefusedOnABuiltTileOrWhenTheGoldIsShort() throws Exception {
		Cell town = level1();
		Game.key(1);
		Path path = Path.create(town, 5, 0, (byte) 0);
		// Tile (5, 5) already holds a type-1 building, so confirm refuses it and the tile is left
		// as it was.
		assertFalse(path.confirm(5, 5));
		assertEquals(1, town.tileAt(5, 5).type);
		// 39 is one gold short of 40, so nothing is placed or spent.
		CheatCodes.setResources(new int[] { 39 });
		assertFalse(path.confirm(0, 0));
		assertEquals(39, CheatCodes.amount(0));
		assertEquals(0, town.tileAt(0, 0).type);
		CheatCodes.setResources(new int[] { 40 });
		// With exactly 40 gold the placement succeeds, spends all 40, and the Path object itself
		// becomes the tile.
		assertTrue(path.confirm(0, 0));
		assertSame(path, town.tileAt(0, 0));
		assertEquals(0, CheatCodes.amount(0));
	}

	@Test
	public void freezeStopsProductionAndUpkeepAndLevelUpIsPaid() throws Exception {
		Cell town = level1();
		Game.key(1);
		Unlocks.placeFree(town, 0, 0, 5);
		Path producer = town.tileAt(0, 0);
		int upkeep = GameWorld.upkeepCost;
		Game.command(7, 0);
		assertEquals(upkeep - 1, GameWorld.upkeepCost);
		assertEquals(0, produced());
		Game.command(8, 0);
		assertEquals(upkeep, GameWorld.upkeepCost);
		assertEquals(5, produced());
		// level up (6): 120 gold buys level 1 (upkeep 2, 15 a production); level 2 costs 320
		CheatCodes.setResources(new int[] { 200 });
		// 200 minus 120 leaves 80, which is short of the 320 for level 2, so the second level-up
		// changes neither the level nor the gold.
		Game.command(6, 0);
		assertEquals(1, producer.level);
		assertEquals(80, CheatCodes.amount(0));
		assertEquals(upkeep + 1, GameWorld.upkeepCost);
		assertEquals(15, produced());
		Game.command(6, 0);
		assertEquals(1, producer.level);
		assertEquals(80, CheatCodes.amount(0));
	}

	@Test
	public void unloadGivesAFortressCargoBackToTheStore() throws Exception {
		Cell town = level1();
		Game.key(1);
		Unlocks.placeFree(town, 0, 0, 3);
		Unlocks.placeFree(town, 0, 1, 4);
		Path fort = town.tileAt(0, 1);
		for (int i = 0; i < 10; i++) {
			town.update();
		}
		fort.addCount(5, 0);
		for (int i = 0; i < 5; i++) {
			town.update();
		}
		assertEquals(5, fort.getCount(0));
		int stored = town.stock.count((byte) 0);
		// Command 15 moves all 5 of the fortress's resource 0 back into the town store.
		Game.command(15, 1);
		assertEquals(0, fort.getCount(0));
		assertEquals(stored + 5, town.stock.count((byte) 0));
	}

	/** One production period of the paused world: what resource 1 gains. */
	private static int produced() {
		// The amount key 1 << 16 selects resource 1, as in the objective target 1 << 16 | 10.
		int before = CheatCodes.amount(1 << 16);
		// Economy.update is called directly, so the gain does not depend on the loop's timing: 5
		// for the level-0 producer, 15 at level 1, 0 while frozen.
		for (int i = 0; i < 25; i++) {
			Economy.update();
		}
		return CheatCodes.amount(1 << 16) - before;
	}
}
