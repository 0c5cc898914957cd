/*
 * Tests the main menu: each entry reaching its screen, options written to record 0 only on OK and
 * read back after a restart, and the in-game menu saving to and leaving the main menu. Entry
 * indices are counted from SavedState.savedLevel, because the level entries come before options,
 * sound and exit.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;


import org.junit.Test;

import unnamed.Dialogs;
import unnamed.GameWorld;
import unnamed.MathUtil;
import unnamed.Panel;
import unnamed.SavedState;
import unnamed.SliderGauge;

public class MenuTest {

	@Test
	public void everyMainMenuEntryReachesItsTarget() throws Exception {
		Game.start();
		// Entries 0 to savedLevel start levels, entry savedLevel + 1 starts level -1, and options,
		// sound and exit follow it.
		int levels = SavedState.savedLevel + 1;
		Game.entry(0);
		Game.loaded();
		assertEquals(0, GameWorld.level);
		Game.command(23, 0);
		Game.untilMenu();
		Game.entry(levels);
		Game.loaded();
		assertEquals(-1, GameWorld.level);
		Game.command(23, 0);
		Game.untilMenu();
		Game.entry(levels + 1);
		// Item 1 of the options panel is a slider of kind 4; key 8 then leaves the panel.
		assertEquals(4, ((SliderGauge) HG.currentScreen().getItem(1)).getKind());
		Game.key(8);
		// the sound was answered "off": the entry turns it on, then the same entry turns it off
		Game.entry(levels + 2);
		// Option 4 holds the sound volume: 100 when on, 0 when off.
		assertEquals(100, HG.getOption(4));
		Game.entry(levels + 2);
		assertEquals(0, HG.getOption(4));
		Game.entry(levels + 3);
		assertFalse(HG.hasScreen());
		assertEquals(0xffffff, pixel());
	}

	@Test
	public void optionsAreSavedByOkOnlyAndReadAfterRestart() throws Exception {
		Game.start();
		Game.entry(SavedState.savedLevel + 2);
		Panel options = HG.currentScreen();
		Game.keys(new int[] { 4, 5, 3, 5 });
		// the cursor skips the headings between the sliders
		assertEquals(9, ((SliderGauge) options.getSelected()).getKind());
		// Leaving with 8 saves nothing: record 0 does not exist afterwards and the panel is gone.
		Game.keys(new int[] { 4, 5, 5, 3, 8 });
		assertFalse(MathUtil.exists(0));
		assertTrue(HG.currentScreen() != options);
		Game.entry(SavedState.savedLevel + 2);
		// This time the panel is left with 7, which writes record 0.
		Game.keys(new int[] { 4, 4, 5, 5, 3, 3, 5, 4, 4, 7 });
		byte[] saved = record(0);
		// The record is a count byte (15) followed by one byte per option.
		assertEquals(15, saved[0]);
		for (int k = 0; k < 15; k++) {
			assertEquals(HG.getOption(k), saved[1 + k]);
		}
		assertEquals(0, saved[1 + 9]);
		assertEquals(2, saved[1 + 10]);
		assertTrue(saved[1 + 4] >= 20);

		// The restart keeps the record stores but clears HG's options, so these values can only
		// come from record 0.
		Game.restart();
		assertEquals(0, HG.getOption(9));
		assertEquals(2, HG.getOption(10));
		assertEquals(saved[1 + 11], HG.getOption(11));
		// the sound answer sets the volumes in memory (HG); the saved ones stay in the record
		assertEquals(saved[1 + 4], record(0)[1 + 4]);
	}

	@Test
	public void gameMenuResumesSavesAndLeaves() throws Exception {
		Game.start();
		final int entries = HG.currentScreen().getItemCount();
		Game.level(0);
		Game.run(new Runnable() {
			public void run() {
				Dialogs.clear();
			}
		});
		Game.key(8);
		Game.key(6);
		assertFalse(HG.hasScreen());
		assertEquals(1, HG.getStage());
		// 8 reopens the game menu, and two ups then fire pick the entry that saves and goes back
		// to the main menu.
		Game.keys(new int[] { 8, 2, 2, 6 });
		Game.untilMenu();
		// saved: continue is offered, and it brings the level back
		assertEquals(entries + 1, HG.currentScreen().getItemCount());
		Game.entry(SavedState.savedLevel + 2);
		Game.loaded();
		// With record 2 deleted, the main menu no longer offers continue and has its original
		// entry count.
		MathUtil.deleteRecord(2);
		Game.keys(new int[] { 8, 2, 6 });
		Game.untilMenu();
		assertEquals(entries, HG.currentScreen().getItemCount());
	}

	static byte[] record(int rec) throws Exception {
		DataInputStream in = MathUtil.openInput(rec);
		// The whole record is read, taking available() as its length.
		byte[] data = new byte[in.available()];
		in.readFully(data);
		return data;
	}

	/** The colour at the top-left of the painted screen. */
	static int pixel() {
		int[] rgb = new int[1];
		// Reads the single pixel at (4, 40) of a 240x320 frame; alpha is masked off so the result
		// compares with 0xffffff.
		Game.paint().getRGB(rgb, 0, 1, 4, 40, 1, 1);
		return rgb[0] & 0xffffff;
	}

}
