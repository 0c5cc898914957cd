package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Cell;
import unnamed.GameWorld;
import unnamed.Map;
import unnamed.Stock;
import unnamed.Task;
import unnamed.TutorialManager;
import unnamed.Unit;

/** Units. */
public class UnitTest {
	/**
	 * Set by unitAtStorage() and read by the test that called it.
	 */
	private static Unit unit;

	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
	}

	/** Runs the world (dialogs dropped) until the check holds. */
	static void until(final Game.Check c) {
		Game.run(new Runnable() {
			public void run() {
				try {
					// At most 20000 updates, and an exception also ends the loop; the caller's
					// assertion then decides.
					for (int i = 0; i < 20000 && !c.holds(); i++) {
						GameWorld.updateWorld();
					}
				} catch (Exception e) {
				}
			}
		});
		// Dialogs raised while the world ran are dropped afterwards.
		TownTest.clear();
	}

	/** Level 1, a storage with 60 in store and a unit made there, idle and selected. */
	static Stock unitAtStorage() throws Exception {
		Game.level(1);
		TownTest.clear();
		final Stock stock = GameWorld.getPlayer(0).stock;
		Game.key(5);
		Game.key(5);
		Game.command(3, 3);
		TownTest.clear();
		Game.key(6);
		until(new Game.Check() {
			public boolean holds() {
				return stock.count((byte) 0) >= 60;
			}
		});
		Game.command(9, 0);
		// The newly made unit is the last one in the list.
		unit = (Unit) Cell.getUnits().lastElement();
		until(new Game.Check() {
			public boolean holds() {
				return unit.state == 0;
			}
		});
		// a new unit walks in from its town's entry point and stands in that town
		assertEquals(GameWorld.getPlayer(0), unit.cell);
		Game.key(2);
		Game.key(6);
		assertEquals(unit, Map.selectedUnit());
		return stock;
	}

	/** The ring's cargo entry, n presses of key k on the slider, fire. */
	static void slide(int k, int n) {
		Game.command(12299, 0);
		for (int i = 0; i < n; i++) {
			Game.key(k);
		}
		Game.key(6);
	}

	@Test
	public void aLoadedUnitWalksToTheOtherTown() throws Exception {
		unitAtStorage();
		slide(4, 10);
		until(new Game.Check() {
			public boolean holds() {
				return unit.getCount(0) == 10;
			}
		});
		final Cell town = GameWorld.getPlayer(1);
		Task reached = new Task(0xA000, 10, 65568, town, 0, null);
		TutorialManager.hudItems.addElement(reached);
		Game.key(6);
		Game.command(30, 1);
		// The unit starts walking at once (state 1). It then has no town while between towns
		// (state 3) and ends idle (state 0) in the target town.
		assertEquals(1, unit.state);
		until(new Game.Check() {
			public boolean holds() {
				return unit.state == 3;
			}
		});
		assertEquals(null, unit.cell);
		until(new Game.Check() {
			public boolean holds() {
				return unit.state == 0;
			}
		});
		assertEquals(town, unit.cell);
		assertEquals(10, unit.getCount(0));
		assertTrue(reached.isSatisfied());
	}

	@Test
	public void theSliderLoadsUpToTheUnitsRoomAndUnloadsIntoTheStore() throws Exception {
		final Stock stock = unitAtStorage();
		slide(4, 50);
		// Fifty presses ask for more than the room, so the amount is capped at the unit's size.
		assertEquals(unit.getSize(), stock.get(unit, 0));
		until(new Game.Check() {
			public boolean holds() {
				// a full store (room 100) takes in no more from the storage
				return unit.getCount(0) == unit.getSize() && stock.count((byte) 0) == 100;
			}
		});
		Game.key(6);
		int before = stock.count((byte) 0);
		slide(3, 30);
		// Thirty presses of key 3 move exactly 30 units from the unit into the store.
		assertEquals(unit.getSize() - 30, unit.getCount(0));
		assertEquals(before + 30, stock.count((byte) 0));
	}
}
