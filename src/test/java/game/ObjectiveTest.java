package game;

import static org.junit.Assert.assertEquals;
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

/** Job 10: objectives; job 14: the tutorial screen. */
public class ObjectiveTest {
	@BeforeClass
	public static void boot() throws Exception {
		Game.start();
	}

	static void untilStep(final int step) throws Exception {
		Game.until(new Game.Check() {
			public boolean holds() {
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
		TownTest.clear();
		Game.command(11, 0);
		TownTest.untilDialog();
		Field texts = Quest.class.getDeclaredField("texts");
		texts.setAccessible(true);
		Vector lines = (Vector) texts.get(Dialogs.current());
		assertTrue(lines.contains(TextResources.get(65557) + " " + TextResources.get(22) + " 0/1"));
		assertTrue(lines.contains(TextResources.get(65573) + " " + TextResources.get(273) + " 0/100"));
	}

	@Test
	public void theTutorialScreenTurnsItsPagesAndLeaves() throws Exception {
		Game.level(1);
		TownTest.clear();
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
	public void tasksCountTheirOwnEventsAndKeepThemWhenSaved() throws Throwable {
		Game.level(1);
		final Throwable[] error = new Throwable[1];
		Game.run(new Runnable() {
			public void run() {
				try {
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
		build.handleEvent(Path.create(mine, 3, 0, (byte) 0));
		Task make = new Task(0x7000, 10, 65574, 1, new Integer(0));
		Task reach = new Task(0xA000, 10, 65568, other, 0, null);
		Unit unit = new Unit((byte) 1);
		unit.cell = mine;
		make.handleEvent(unit);
		reach.handleEvent(unit);
		assertEquals(false, make.isSatisfied() || reach.isSatisfied());
		unit = new Unit((byte) 0);
		unit.cell = other;
		make.handleEvent(unit);
		reach.handleEvent(unit);
		Task produce = new Task(0x8000, 273, 65573, 1 << 16 | 10, null);
		produce.handleTick(Path.create(mine, 6, 0, (byte) 0));
		produce.handleTick(Path.create(mine, 5, 0, (byte) 0));
		Task hold = new Task(0x4000, 267, 65572, CheatCodes.amount(0) + 1, null);
		Task people = new Task(0x5000, 10, 65569, 40, new Integer(1));
		other.classStats[1][0] = 40;
		assertEquals(false, hold.isSatisfied() || people.isSatisfied());
		CheatCodes.add(1);
		mine.classStats[1][0] = 40;
		assertTrue(build.isSatisfied() && make.isSatisfied() && reach.isSatisfied() && hold.isSatisfied() && people.isSatisfied());
		// a half-done production and a town task read back the same
		Task[] saved = { produce, reach };
		for (int i = 0; i < saved.length; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			saved[i].save(new DataOutputStream(bytes));
			Task copy = new Task(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			assertEquals(line(saved[i]), line(copy));
			assertEquals(i == 1, copy.isSatisfied());
		}
	}

	static String line(Task task) {
		final StringBuffer text = new StringBuffer();
		task.appendTo(new Quest() {
			public void setMessage(String s, int font, byte effect, int align, int w, int h) {
				text.append(s);
			}
		}, false);
		return text.toString();
	}
}
