package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet as MicroEmulator's Headless launcher does, runs calls on the
 * display's event thread (where HG's loop runs) and waits for the game to reach a condition.
 */
public final class Game {

	public interface Check {
		boolean holds() throws Exception;
	}

	/**
	 * Starts a fresh MIDlet in a new emulator with empty record stores, after ending the one that
	 * runs (a new start racing the old loop breaks the boot). The system class loader lets the test
	 * see the MIDlet's statics. extra: launcher arguments put before the MIDlet's name.
	 */
	public static void start(String[] extra) throws Exception {
		stop();
		HG.ready = false;
		// Two slots for the class-loader option and one for the MIDlet's name: extra
		// {"--propertiesjad", "hg.jad"} makes 5 arguments.
		String[] args = new String[extra.length + 3];
		args[0] = "--appclassloader";
		args[1] = "system";
		System.arraycopy(extra, 0, args, 2, extra.length);
		args[args.length - 1] = "game.HG";
		Headless.main(args);
		untilMenu();
	}

	public static void start() throws Exception {
		start(new String[0]);
	}

	/**
	 * Quits the MIDlet and starts it again in the same emulator (Headless.main's last step), so the
	 * record stores stay as on a phone. A restarted phone also starts a new VM: the options HG
	 * loaded are forgotten.
	 */
	public static void restart() throws Exception {
		stop();
		// Cleared by reflection so HG reads its options again from the record store, as after a
		// new VM.
		Field options = HG.class.getDeclaredField("options");
		options.setAccessible(true);
		options.set(null, null);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		untilMenu();
	}

	/** Ends the running MIDlet, if any. */
	public static void stop() throws Exception {
		// Only a MIDlet that is still current is ended, so an ended one is not destroyed twice.
		if (HG.instance != null && MIDletBridge.getCurrentMIDlet() == HG.instance) {
			quit(new Runnable() {
				public void run() {
					HG.instance.destroyApp(true);
				}
			});
		}
	}

	/** Runs r on the event thread, where it must end the MIDlet; waits for the loop's last frame. */
	public static void quit(Runnable r) throws Exception {
		// destroyApp runs on the event thread, in turn with the game loop.
		Display.getDisplay(HG.instance).callSerially(r);
		until(new Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != HG.instance;
			}
		}, 5000);
		// Done once frameCounter has not changed for 100 ms, so no frame is still running.
		int frames;
		do {
			frames = HG.frameCounter;
			Thread.sleep(100);
		} while (frames != HG.frameCounter);
	}

	/** Waits for the main menu, answering the sound question with "off" on the way. */
	public static void untilMenu() throws Exception {
		until(new Check() {
			public boolean holds() {
				if (unnamed.GameState.musicPending) {
					// Checked on every 20 ms poll; key 7 answers the sound question with "off".
					key(7);
				}
				// The menu has come up when the stage is 0 or below and a screen is shown.
				return HG.getStage() <= 0 && HG.hasScreen();
			}
		}, 20000);
	}

	/** A key press as the canvas sends it (HG codes). */
	public static void key(final int code) {
		run(new Runnable() {
			public void run() {
				// Press and release run in one event-thread call, so no frame sees the key held
				// down.
				HG.handleKeyPress(code, false, false);
				HG.handleKeyRelease(code);
			}
		});
	}

	public static void keys(int[] codes) {
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
		}
	}

	public static void command(final int cmd, final int arg) {
		run(new Runnable() {
			public void run() {
				HG.handleCommand(cmd, arg);
			}
		});
	}

	/** Runs r on the event thread and waits for it. */
	public static void run(Runnable r) {
		Display.getDisplay(HG.instance).callSerially(r);
		// Returns only after r has run, so callers can read the state it left.
		sync();
	}

	/** Waits until the event thread has run everything queued so far. */
	public static void sync() {
		final boolean[] done = new boolean[1];
		// Queued after everything else, so once it runs all earlier calls have run.
		Display.getDisplay(HG.instance).callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			// Gives up after 10 s without an error, and the caller goes on.
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					// Polled in 100 ms waits; interrupts are ignored.
					done.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public static void until(Check c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The check is always tried at least once; an AssertionError ends the wait after ms.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Paints one frame into an image, as the canvas would. */
	public static Image paint() {
		// A 240×320 image, the size the pixel checks assume.
		final Image img = Image.createImage(240, 320);
		run(new Runnable() {
			public void run() {
				Graphics g = img.getGraphics();
				HG.paint(g);
			}
		});
		return img;
	}

	/** Starts level n with the main menu's command and waits for its map. */
	public static void level(int n) throws Exception {
		command(21, n);
		loaded();
	}

	/** Waits until the loader has ended and run its follow-up command. */
	public static void loaded() throws Exception {
		final Field f = HG.class.getDeclaredField("loadingThread");
		f.setAccessible(true);
		until(new Check() {
			public boolean holds() throws Exception {
				// The loader's field is null once it has ended.
				return f.get(null) == null;
			}
		}, 20000);
	}

	/** Main-menu entry i: the cursor goes back to the first entry, then down i times, then fire. */
	public static void entry(int i) {
		// Key 2 moves up to the first entry, then key 5 moves down.
		while (HG.currentScreen().selectedIndex > 0) {
			key(2);
		}
		for (int k = 0; k < i; k++) {
			key(5);
		}
		key(6);
	}

	private Game() {
	}
}
