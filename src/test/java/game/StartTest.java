/*
 * Checks the boot's sound question: after the harness boot, options 4 and 5 read 0. The game is
 * then relaunched headless, and a second key 8 answers the question, setting both options to 50.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.app.Headless;

import unnamed.GameState;

public class StartTest {

	@Test
	public void theSoftKeysAnswerTheSoundQuestionAfterTheLogo() throws Exception {
		Game.start();
		assertEquals(0, HG.getOption(4));
		assertEquals(0, HG.getOption(5));
		Game.stop();
		// Cleared so the relaunch's own boot can be seen to hold ready false while the question
		// waits.
		HG.ready = false;
		Headless.main(new String[] { "--appclassloader", "system", "game.HG" });
		// a key during the logo answers nothing: the question comes, and the boot waits for it
		Game.key(8);
		Game.until(new Game.Check() {
			public boolean holds() {
				return GameState.musicPending;
			}
		}, 10000);
		Thread.sleep(300);
		assertFalse(HG.ready);
		Game.key(8);
		Game.until(new Game.Check() {
			public boolean holds() {
				return HG.ready && HG.getStage() == -1 && HG.hasScreen();
			}
		}, 20000);
		assertEquals(50, HG.getOption(4));
		assertEquals(50, HG.getOption(5));
	}
}
