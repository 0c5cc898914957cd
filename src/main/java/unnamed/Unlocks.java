package unnamed;

/**
 * One-time hints: the first time something happens (a home placed, the targets panel closed, the
 * first promotion to class 1, 2 and 3, a notice menu shown) a hint is shown, while hints are on.
 */
public final class Unlocks {
    /** Hint text id per event id (0 and 6 are not used). */
    private static final int[] HINTS = { 0, 111, 112, 113, 114, 115, 0, 116 };

    /** Bit id is set once that hint has come up. */
    private static int seen;
    private static boolean enabled = true;

    public static void showHint(int id) {
        // id must index HINTS (0 to 7); each id has its own bit in seen.
        if ((seen & 1 << id) != 0) {
            return;
        }
        // Marked before the check, so a hint passed while hints are off never comes up later.
        seen |= 1 << id;
        if (enabled) {
            Quest q = new Quest();
            q.setMessage(TextResources.get(HINTS[id]), 1, (byte) 0, 1, 0, 0);
            Dialogs.show(q);
        }
    }

    public static String getText(int id) {
        return TextResources.get(id);
    }

    /**
     * Hints on (true) or off (false).
     */
    public static void setHintsEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Puts a building of that type on tile (x, y) of town c, when that tile is empty ground, the
     * way Path.confirm places one but without its cost.
     */
    public static void placeFree(Cell c, int x, int y, int type) {
        // Only empty ground (type 0) takes the building; any other tile leaves the call doing
        // nothing.
        if (c.tileAt(x, y).type != 0) {
            return;
        }
        Path p = Path.create(c, type, 0, (byte) 0);
        p.owned = true;
        p.complete = true;
        c.place(p, x, y);
        // Town stats are updated before world stats, and the tutorial event is sent last, after
        // both.
        c.settle(p);
        c.updateStats();
        GameWorld.recalcStats();
        TutorialManager.dispatchEvent(p);
    }

    private Unlocks() {
    }
}
