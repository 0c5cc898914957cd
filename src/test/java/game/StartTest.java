package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void bootEndsOnTheMainMenu() throws Exception {
		Game.start();
		assertTrue(HG.ready);
		assertEquals(-1, HG.getStage());
		assertTrue(HG.hasScreen());
	}
}
