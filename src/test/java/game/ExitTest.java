package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.GameState;

public class ExitTest {

	/** What the emulator was asked to show (Headless reports platformRequest as a message). */
	private static final Vector messages = new Vector();

	@Test
	public void exitScreenOpensTheSettingsAddressOrQuits() throws Exception {
		// Added before the start so nothing shown early is lost; the Vector is static and shared.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				messages.addElement(String.valueOf(text));
			}
		});
		Properties jad = new Properties();
		// Read from the same jad the launcher gets, so the address compared is the one the MIDlet
		// sees.
		jad.load(new FileInputStream("hg.jad"));
		String url = jad.getProperty("MIDlet-Info-URL");

		Game.start(new String[] { "--propertiesjad", "hg.jad" });
		assertEquals(url, GameState.url);
		exitScreen();
		// Key 7 is expected to open the address, which arrives as a message ending in it.
		quitBy(7);
		Game.until(new Game.Check() {
			public boolean holds() {
				return messages.size() > 0;
			}
		}, 5000);
		assertTrue(messages.lastElement().toString().endsWith(url));

		Game.start(new String[] { "--propertiesjad", "hg.jad" });
		exitScreen();
		// Cleared after the exit screen is up, so only what key 8 causes is counted.
		messages.removeAllElements();
		quitBy(8);
		// Gives a late message 300 ms to arrive; none may come.
		Thread.sleep(300);
		assertEquals(0, messages.size());
	}

	/** Exit, the main menu's last entry, shows the exit screen (on white) instead of the menu. */
	private static void exitScreen() {
		// The last entry is Exit, which the helper takes as the item count less 1.
		Game.entry(HG.currentScreen().getItemCount() - 1);
		assertFalse(HG.hasScreen());
		assertEquals(0xffffff, MenuTest.pixel());
	}

	/** A soft key on the exit screen; the MIDlet must end. */
	private static void quitBy(final int key) throws Exception {
		Game.quit(new Runnable() {
			public void run() {
				HG.handleKeyPress(key, false, false);
			}
		});
	}


}
