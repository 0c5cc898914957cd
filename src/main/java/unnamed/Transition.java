package unnamed;

/**
 * A camera move shown as a dialog: scrolls the current town's view from where it is to x, y
 * (setTarget) in a straight line over duration milliseconds, then completes. It has no text, so
 * it takes no keys.
 */
public final class Transition extends Quest {
    /** Length of the move in ms. */
    public int duration;

    private int fromX;
    private int fromY;
    private int elapsed;

    public Transition(int style) {
        super(style);
    }

    void start() {
        super.start();
        Cell town = GameWorld.getCurrentPlayer();
        // The start point is taken when the move starts, not at construction, so the move begins
        // wherever the view is at that moment.
        fromX = town.viewX;
        fromY = town.viewY;
        elapsed = 0;
    }

    /**
     * One 30 ms frame of the move.
     */
    boolean step() {
        if (!arrived) {
            // Each call counts 30 ms, however long the frame really took.
            elapsed += 30;
            // A duration of 0 or below arrives on the first frame, so the division below never
            // sees 0.
            if (elapsed >= duration) {
                arrive();
            } else {
                Cell town = GameWorld.getCurrentPlayer();
                // Multiplying before dividing keeps the step exact in ints: from 0 to 300 over 600
                // ms, the first frame sets 15.
                town.viewX = fromX + (x - fromX) * elapsed / duration;
                town.viewY = fromY + (y - fromY) * elapsed / duration;
            }
        }
        // Stays true on every call after arrival.
        return arrived;
    }
}
