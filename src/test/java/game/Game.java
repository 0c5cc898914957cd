package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
	 * Starts a fresh MIDlet. The system class loader lets the test see the MIDlet's statics; the record
	 * stores live in memory for the whole test JVM.
	 */
	public static void start() throws Exception {
		HG.ready = false;
		Headless.main(new String[] { "--appclassloader", "system", "game.HG" });
		until(new Check() {
			public boolean holds() {
				return HG.instance != null && HG.getStage() == -1 && HG.hasScreen() ? true : answerSound();
			}
		}, 20000);
	}

	private static boolean answerSound() {
		if (unnamed.GameState.musicPending) {
			key(7);
		}
		return false;
	}

	/** A key press as the canvas sends it (HG codes). */
	public static void key(final int code) {
		run(new Runnable() {
			public void run() {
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
		sync();
	}

	/** Waits until the event thread has run everything queued so far. */
	public static void sync() {
		final boolean[] done = new boolean[1];
		Display.getDisplay(HG.instance).callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public static void until(Check c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Paints one frame into an image, as the canvas would. */
	public static Image paint() {
		final Image img = Image.createImage(240, 320);
		run(new Runnable() {
			public void run() {
				Graphics g = img.getGraphics();
				HG.paint(g);
			}
		});
		return img;
	}

	/** Starts level n from the main menu's command and waits for the map. */
	public static void level(final int n) throws Exception {
		command(21, n);
		until(new Check() {
			public boolean holds() {
				return HG.getStage() == 1 && unnamed.GameWorld.getCurrentPlayer() != null;
			}
		}, 20000);
	}

	private Game() {
	}
}
