import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.HG;
import unnamed.KeyTables;

/**
 * The MIDP canvas. HG loads it by name. It hands painting to HG.paint and turns raw key codes
 * into HG key codes through KeyTables.keyGroups: each row is {HG code, 1|3, 0, raw codes...}; a
 * raw key fires every row that lists it, and repeats are only passed on for rows marked 3.
 */
public class ak extends Canvas {

	public ak() {
		// Full-screen mode is set in the constructor so that getWidth and getHeight, which
		// startApp reads right after creation, report the whole display.
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		HG.paint(g);
	}

	protected void keyPressed(int raw) {
		press(raw, false);
	}

	protected void keyRepeated(int raw) {
		press(raw, true);
	}

	protected void keyReleased(int raw) {
		int[][] rows = KeyTables.keyGroups;
		for (int i = 0; i < rows.length; i++) {
			if (lists(rows[i], raw)) {
				// A release goes to every row that lists the key, whatever its 1 or 3 mark.
				HG.handleKeyRelease(rows[i][0]);
			}
		}
	}

	protected void sizeChanged(int w, int h) {
		HG.setScreenSize(w, h);
	}

	private static void press(int raw, boolean repeat) {
		int[][] rows = KeyTables.keyGroups;
		for (int i = 0; i < rows.length; i++) {
			// rows marked 1 only take the first press, rows marked 3 also take repeats
			if (lists(rows[i], raw) && (!repeat || rows[i][1] == 3)) {
				// A raw key listed in several rows fires one HG code per row, in table order.
				HG.handleKeyPress(rows[i][0], repeat, false);
			}
		}
	}

	/**
	 * True when the row lists the raw key code (the codes start at index 3).
	 */
	private static boolean lists(int[] row, int raw) {
		for (int j = 3; j < row.length; j++) {
			if (row[j] == raw) {
				return true;
			}
		}
		return false;
	}
}
