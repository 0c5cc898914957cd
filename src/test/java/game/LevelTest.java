package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.Cell;
import unnamed.CheatCodes;
import unnamed.Dialogs;
import unnamed.GameWorld;
import unnamed.MathUtil;
import unnamed.Map;
import unnamed.Quest;
import unnamed.SavedState;
import unnamed.Task;
import unnamed.TutorialManager;

public class LevelTest {

	@Test
	public void firstEntryLoadsLevelZeroAndItsDialogsComeInTurn() throws Exception {
		Game.start();
		Game.key(6);
		Game.loaded();
		assertEquals(0, GameWorld.level);
		assertSame(GameWorld.getPlayer(0), GameWorld.getCurrentPlayer());
		Quest shown = dialog();
		int count = 0;
		while (shown != null) {
			// The tick count must not move while a dialog is up.
			int ticks = GameWorld.ticks;
			Thread.sleep(100);
			// the world waits while a dialog is up
			assertEquals(ticks, GameWorld.ticks);
			Game.key(6);
			Quest next = dialog();
			// Each key 6 must bring a different dialog, or none.
			assertNotSame(shown, next);
			shown = next;
			count++;
		}
		// Level 0 shows 10 dialogs in turn.
		assertEquals(10, count);
		int ticks = GameWorld.ticks;
		Thread.sleep(200);
		// With no dialog up, the world runs again.
		assertTrue(GameWorld.ticks > ticks);
	}

	@Test
	public void everyLevelLoadsItsTownsWithTheFirstOneShown() throws Exception {
		Game.start();
		int[] levels = { 1, 2, 3, 4, 5, 6, -1 };
		for (int i = 0; i < levels.length; i++) {
			// as from the main menu: the map (stage 1) comes only when the load has completed
			Game.command(0x3000, 0);
			Game.command(21, levels[i]);
		Game.loaded();
			assertEquals(1, HG.getStage());
			assertEquals(levels[i], GameWorld.level);
			assertSame(GameWorld.getPlayer(0), GameWorld.getCurrentPlayer());
			assertTrue(GameWorld.getCurrentPlayer().revealed);
		}
	}

	@Test
	public void mapCursorScrollsHashChangesTownAndFireOpensRingMenus() throws Exception {
		Game.start();
		Game.level(4);
		clearDialogs();
		Cell town = GameWorld.getCurrentPlayer();
		int x = Map.cursorX;
		int viewX = town.viewX;
		Game.keys(new int[] { 4, 4, 4, 4, 4, 4, 4 });
		assertTrue(Map.cursorX != x);
		Thread.sleep(300);
		assertTrue(town.viewX > viewX);
		// '#' first brings the view back to the town's focus, then goes on to the next revealed town
		int[] expected = { 1, 2, 0 };
		for (int i = 0; i < expected.length; i++) {
			Game.key(20);
			// A first '#' that only brought the view back leaves the town unchanged; a second one
			// after 500 ms moves to the next town.
			if (GameWorld.getCurrentPlayer() == town) {
				Thread.sleep(500);
				Game.key(20);
			}
			town = GameWorld.getCurrentPlayer();
			assertEquals(expected[i], GameWorld.indexOf(town));
		}
		// the focus (the storage) is under the cursor: fire opens its ring menu, 8 closes it
		Game.key(6);
		assertEquals(3, HG.getStage());
		assertSame(town.focus, Map.getSelectedPath());
		Game.key(8);
		assertEquals(1, HG.getStage());
		// '*': fire on the title closes; a sub-menu's title goes back, then closes
		Game.keys(new int[] { 19, 6 });
		assertEquals(1, HG.getStage());
		Game.keys(new int[] { 19, 3, 6, 6 });
		assertEquals(3, HG.getStage());
		Game.key(6);
		assertEquals(1, HG.getStage());
		Game.keys(new int[] { 19, 19 });
		assertEquals(1, HG.getStage());
	}

	@Test
	public void theLastStepWinsTheLevelAndTheMenuOffersTheNextTheCountdownLosesIt() throws Exception {
		Game.start();
		// Set to 0 so that winning level 0 raises the saved level to 1.
		SavedState.savedLevel = 0;
		Game.level(0);
		win(9);
		Game.loaded();
		assertEquals(1, GameWorld.level);
		assertEquals(1, SavedState.savedLevel);
		// Record 1 holds the saved level as an int.
		assertEquals(1, MathUtil.openInput(1).readInt());
		// from the main menu: the second entry is level 1
		Game.command(23, 0);
		Game.untilMenu();
		Game.keys(new int[] { 5, 6 });
		Game.loaded();
		assertEquals(1, GameWorld.level);
		// the fourth message after the countdown has run out loses the level: it starts again
		clearDialogs();
		final int gold = CheatCodes.amount(0);
		Game.run(new Runnable() {
			public void run() {
				// Set together on the event thread, so the loop never sees part of the change.
				CheatCodes.spend(1);
				GameWorld.mode = 3;
				CheatCodes.startCountdown(0);
			}
		});
		Game.key(4);
		dialog();
		Game.key(6);
		Game.loaded();
		assertEquals(1, GameWorld.level);
		// The restart brings back the gold spent before the loss.
		assertEquals(gold, CheatCodes.amount(0));
		// the last level's last step ends on the main menu
		Game.level(6);
		win(33);
		Game.untilMenu();
		assertEquals(6, GameWorld.level);
		// Reset to 0 and saved, as the test began, so other tests see the same menu entries.
		SavedState.savedLevel = 0;
		SavedState.save();
	}

	/** Sets the level's last step with a task met once the town has rank 1; fires up to the won dialog. */
	private static void win(final int step) throws Exception {
		clearDialogs();
		Game.run(new Runnable() {
			public void run() {
				TutorialManager.reset();
				TutorialManager.step = step;
				// Task arguments are set as the level's last step needs them.
				TutorialManager.mainItems.addElement(new Task(24576, 10, 65559, 1, null));
				GameWorld.getPlayer(0).rank = 1;
			}
		});
		Quest shown;
		do {
			shown = dialog();
			Game.key(6);
		} while (shown.displayTime != Integer.MAX_VALUE);
	}

	private static Quest dialog() throws Exception {
		// Waits up to 1 s for a dialog and returns null if none comes.
		long end = System.currentTimeMillis() + 1000;
		while (Dialogs.current() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return Dialogs.current();
	}

	static void clearDialogs() throws Exception {
		// Each round waits up to 1 s, so this ends 1 s after the last dialog.
		while (dialog() != null) {
			Game.key(6);
		}
	}
}
