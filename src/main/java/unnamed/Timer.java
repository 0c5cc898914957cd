package unnamed;

/**
 * Extra time on the countdown of {@link CheatCodes}.
 */
public final class Timer {

    /**
     * Adds n steps to the countdown while one is armed.
     */
    public static void add(int n) {
        // Only while countdown 0 is in state 0; otherwise n is dropped.
        if (CheatCodes.getState(0) == 0) {
            CheatCodes.resetTimer(CheatCodes.getRemaining(0) + n);
        }
    }

    private Timer() {
    }
}
