package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Cell;
import unnamed.CheatCodes;
import unnamed.Flags;
import unnamed.GameWorld;

public class TargetsTest {

	@Test
	public void panelSetsAClassTargetAndTheNextDayPaysByIt() throws Exception {
		final Cell town = BuildTest.level1();
		town.classStats[0][0] = 200;
		// '*', up to the targets entry (69, command 12): one gauge per class with citizens
		Game.keys(new int[] { 19, 2, 6 });
		assertTrue(HG.hasScreen());
		assertEquals(1, HG.currentScreen().getItemCount());
		Game.keys(new int[] { 4, 4 });
		// the left soft key is OK (13)
		Game.key(7);
		assertFalse(HG.hasScreen());
		assertEquals(1, HG.getStage());
		// Two presses of key 4 move the class-0 target to 70.
		assertEquals(70, GameWorld.targets[0]);
		// 200 citizens * 70 * tax 30 / 10000
		assertEquals(42, GameWorld.income);
		// the first time, a hint comes up and stops the world
		BuildTest.calm();
		final int[] gold = new int[2];
		Game.run(new Runnable() {
			public void run() {
				gold[0] = CheatCodes.amount(0);
				gold[1] = GameWorld.day;
				// A day is 9000 time units; 8910 puts the clock 90 short of the next day.
				GameWorld.time = GameWorld.day * 9000 + 8910;
			}
		});
		Game.until(new Game.Check() {
			public boolean holds() {
				return GameWorld.day > gold[1];
			}
		}, 5000);
		Game.sync();
		// what the day end left of the class, paid at the new target
		int income = town.classStats[0][0] * 70 * Flags.get(0, 6) / 10000;
		assertEquals(gold[0] + income - GameWorld.upkeepCost, CheatCodes.amount(0));
	}

	@Test
	public void targetsStayWithinTheGaugeRange() throws Exception {
		BuildTest.level1();
		int[] keys = new int[25];
		// Side 4 raises the target and side 3 lowers it; 25 presses hit the limits of 200 and 50.
		for (int side = 4; side >= 3; side--) {
			java.util.Arrays.fill(keys, side);
			Game.keys(new int[] { 19, 2, 6 });
			Game.keys(keys);
			Game.key(7);
			assertEquals(side == 4 ? 200 : 50, GameWorld.targets[0]);
		}
	}
}
