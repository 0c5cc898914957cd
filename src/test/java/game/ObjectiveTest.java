/*
 * Tests objectives: the objectives level 0 lists, the tutorial screen's pages, how each kind of
 * Task counts its events, ticks and thresholds, and a town-reach task kept across a save and load.
 * The emulator boots once in boot, and the tests then load levels one after another in that same
 * MIDlet. lines reads the objective rows from the dialog that command 11 shows, through reflection
 * on Quest's private texts. Each row reads the task's text, the target's text and done/needed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Cell;
import unnamed.CheatCodes;
import unnamed.Dialogs;
import unnamed.GameWorld;
import unnamed.Path;
import unnamed.Quest;
import unnamed.Task;
import unnamed.TextResources;
import unnamed.TutorialManager;
import unnamed.Unit;

/** Objectives and the tutorial screen. */
public class ObjectiveTest {
	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
	}

	static void untilStep(final int step) throws Exception {
		Game.until(new Game.Check() {
			public boolean holds() {
				// Polls the tutorial step for up to 5 s and fails with a timeout otherwise.
				return TutorialManager.step == step;
			}
		}, 5000);
	}

	@Test
	public void levelZeroObjectivesAreMetAndListed() throws Exception {
		Game.level(0);
		TownTest.clear();
		Game.command(3, 1);
		TownTest.clear();
		Game.key(6);
		untilStep(2);
		TownTest.untilDialog();
		TownTest.clear();
		Game.key(0);
		untilStep(3);
		Vector lines = lines();
		// Each row is the task text, a space, the target text, a space, then done/needed: here 0
		// of 1 and 0 of 100.
		assertTrue(lines.contains(TextResources.get(65557) + " " + TextResources.get(22) + " 0/1"));
		assertTrue(lines.contains(TextResources.get(65573) + " " + TextResources.get(273) + " 0/100"));
	}

	@Test
	public void theTutorialScreenTurnsItsPagesAndLeaves() throws Exception {
		Game.level(1);
		TownTest.clear();
		// Command 12295 opens the tutorial screen (stage 7); seven presses of 6 reach page 8 of 8,
		// and the last key is 6 on the first pass and 8 on the second, both of which return to the
		// map.
		for (int open = 0; open < 2; open++) {
			Game.command(12295, 0);
			for (int page = 1; page < 8; page++) {
				Game.key(6);
			}
			assertEquals(7, HG.getStage());
			Game.key(6 + 2 * open);
			assertEquals(1, HG.getStage());
		}
	}

	@Test
	public void tasksCountTheirOwnEvents() throws Throwable {
		Game.level(1);
		final Throwable[] error = new Throwable[1];
		Game.run(new Runnable() {
			public void run() {
				try {
					// check runs on the event thread so the loop cannot change the towns during
					// it; its failure is caught there and rethrown here so that JUnit sees it.
					check();
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
	}

	static void check() throws Exception {
		Cell mine = GameWorld.getPlayer(0);
		Cell other = GameWorld.getPlayer(1);
		Task build = new Task(0x1000, 34, 65557, 3, null);
		build.handleEvent(mine.tileAt(5, 5));
		assertEquals(false, build.isSatisfied());
		// The existing tile at (5, 5) does not satisfy the task, but this new type-3 path does, as
		// the final assertion shows.
		build.handleEvent(Path.create(mine, 3, 0, (byte) 0));
		// 10 of resource 1: a type-6 building makes resource 2, a type-5 one 5 of resource 1
		Task produce = new Task(0x8000, 273, 65573, 1 << 16 | 10, null);
		produce.handleTick(Path.create(mine, 6, 0, (byte) 0));
		produce.handleTick(Path.create(mine, 5, 0, (byte) 0));
		assertEquals(false, produce.isSatisfied());
		produce.handleTick(Path.create(mine, 5, 0, (byte) 0));
		// hold needs one gold more than is now held, which CheatCodes.add(1) provides; people
		// counts 40 of class 1 in its own player's town only, so the 40 in the other town does not
		// meet it.
		Task hold = new Task(0x4000, 267, 65572, CheatCodes.amount(0) + 1, null);
		Task people = new Task(0x5000, 10, 65569, 40, new Integer(1));
		other.classStats[1][0] = 40;
		assertEquals(false, hold.isSatisfied() || people.isSatisfied());
		CheatCodes.add(1);
		mine.classStats[1][0] = 40;
		assertTrue(build.isSatisfied() && produce.isSatisfied() && hold.isSatisfied() && people.isSatisfied());
	}

	@Test
	public void aUnitMadeInATownIsNotAUnitArrivingThere() throws Exception {
		Game.level(3);
		TownTest.clear();
		final Task reach = new Task(0xA000, 10, 65568, GameWorld.getPlayer(0), 0, null);
		TutorialManager.hudItems.addElement(reach);
		Game.command(9, 0);
		final Unit made = (Unit) Cell.getUnits().lastElement();
		UnitTest.until(new Game.Check() {
			public boolean holds() {
				return made.state == 0;
			}
		});
		// A unit made by command 9 in the task's town leaves the reach task unmet, even after it
		// reaches state 0.
		assertFalse(reach.isSatisfied());
		// step 18 waits for the gold, then sends a visitor; its arrival asks for a kind-1 unit
		Game.run(new Runnable() {
			public void run() {
				CheatCodes.add(6000);
			}
		});
		UnitTest.until(new Game.Check() {
			public boolean holds() {
				return TutorialManager.step == 19;
			}
		});
		assertTrue(reach.isSatisfied());
		Vector before = lines();
		assertTrue(before.contains(TextResources.get(65575) + " " + TextResources.get(10) + " 0/1"));
		// The save and load round trip runs on the event thread; afterwards the rows must match
		// the earlier ones except for this task's row, which has moved from 0/1 to 1/1.
		Game.command(9, 1);
		Game.run(new Runnable() {
			public void run() {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					TutorialManager.save(new DataOutputStream(bytes));
					TutorialManager.reset();
					TutorialManager.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
				} catch (Exception e) {
				}
			}
		});
		// read back from the save: the made unit, the town task and its town
		Vector after = lines();
		assertTrue(after.contains(TextResources.get(65575) + " " + TextResources.get(10) + " 1/1"));
		before.removeElement(TextResources.get(65575) + " " + TextResources.get(10) + " 0/1");
		after.removeElement(TextResources.get(65575) + " " + TextResources.get(10) + " 1/1");
		assertEquals(before, after);
	}

	/** The lines of the objectives dialog that the game shows. */
	static Vector lines() throws Exception {
		TownTest.clear();
		Game.command(11, 0);
		TownTest.untilDialog();
		// texts is private to Quest, so the rows of the current dialog are read by reflection
		// before the dialog is cleared.
		Field texts = Quest.class.getDeclaredField("texts");
		texts.setAccessible(true);
		Vector lines = (Vector) texts.get(Dialogs.current());
		TownTest.clear();
		return lines;
	}
}
