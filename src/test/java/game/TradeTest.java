package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CheatCodes;
import unnamed.Flags;

public class TradeTest {

	/**
	 * Resources are keyed in the high 16 bits; resource 1 is 65536.
	 */
	private static final int R1 = 1 << 16;

	/** Level 1 with the trade switch (56) on, which the first rank 2 sets. */
	private static void level1() throws Exception {
		BuildTest.level1();
		Game.run(new Runnable() {
			public void run() {
				Flags.set(56, true);
			}
		});
	}

	@Test
	public void resourceIsBoughtAndSoldForGold() throws Exception {
		level1();
		// '*', up twice to the trade entry (70): the list (stage 9), fire: the detail (stage 10)
		Game.keys(new int[] { 19, 2, 2, 6 });
		assertEquals(9, HG.getStage());
		Game.key(6);
		assertEquals(10, HG.getStage());
		// two steps up: 20 units of resource 1 at 10 gold a step
		Game.keys(new int[] { 4, 4, 6 });
		assertEquals(9, HG.getStage());
		// From 600 and 1000: two steps give 20 units for 20 gold.
		assertEquals(620, CheatCodes.amount(R1));
		assertEquals(980, CheatCodes.amount(0));
		// a step down sells 10 units for 6 gold
		Game.keys(new int[] { 6, 3, 6 });
		assertEquals(610, CheatCodes.amount(R1));
		// Selling 10 units adds 6 gold: 980 becomes 986.
		assertEquals(986, CheatCodes.amount(0));
		Game.key(8);
		assertEquals(1, HG.getStage());
	}

	@Test
	public void buyingStopsAtTheGoldAndEachResourceHasItsPrice() throws Exception {
		level1();
		// Each entry packs the resource in the high bits and the amount in the low ones: R1 | 600
		// is 600 of resource 1, and 25 alone is 25 gold.
		CheatCodes.setResources(new int[] { 25, R1 | 600, 4 << 16 | 300 });
		Game.keys(new int[] { 19, 2, 2, 6, 6, 4, 4, 4, 6 });
		// 25 gold buy 25 units, whatever the steps asked for
		assertEquals(625, CheatCodes.amount(R1));
		assertEquals(0, CheatCodes.amount(0));
		// down from 625 snaps to 610: 15 units sold at 6 gold a step
		Game.keys(new int[] { 6, 3, 6 });
		assertEquals(610, CheatCodes.amount(R1));
		// 15 units at 6 gold per 10 units give 15 * 6 / 10 = 9 gold.
		assertEquals(9, CheatCodes.amount(0));
		// the third entry is resource 4, sold at 48 gold a step
		Game.keys(new int[] { 4, 4, 6, 3, 6 });
		assertEquals(290, CheatCodes.amount(4 << 16));
		// 300 becomes 290, and 9 + 48 = 57 gold.
		assertEquals(57, CheatCodes.amount(0));
	}
}
