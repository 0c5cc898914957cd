package unnamed;

import game.HG;

/**
 * The ring menu's opening animation. progress() runs from total() down to 0 as time passes;
 * LevelMenu.paintMenu(g, progress(), total()) scales the entries' offsets from the centre by
 * (total - progress) / total, so they start on the centre and end on their frames.
 */
public final class Popups {
    // HG.frameCounter milliseconds per unit of progress (a frame is 30)
    private static final int STEP = 10;

    private static int startTime;
    // 1 rather than 0 before any show(): total() is a divisor
    private static int total = 1;

    /**
     * Starts the animation at startTime (HG.frameCounter) over n units of 10 ms.
     */
    public static void show(int startTime, int n) {
        Popups.startTime = startTime;
        // n must be positive: total() divides the offsets.
        total = n;
    }

    public static int progress() {
        // With total 20 (200 ms): after 50 ms progress is 15, and it stays at 0 from 200 ms on.
        return Math.max(0, total - (HG.frameCounter - startTime) / STEP);
    }

    public static int total() {
        return total;
    }

    private Popups() {
    }
}
