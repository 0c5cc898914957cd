package unnamed;

/**
 * The towns the computer runs: each day their classes grow toward their capacity, by a tenth of
 * it (at least one citizen), so they gain ranks over time.
 */
public final class Presenter {

    /**
     * Daily.
     */
    public static void update() {
        for (int i = GameWorld.getPlayerCount(); --i >= 0;) {
            Cell town = GameWorld.getPlayer(i);
            // Towns with controlType 0 and inactive towns do not grow here.
            if (town.controlType == 0 || !town.active) {
                continue;
            }
            for (int c = Flags.count(); --c >= 0;) {
                int capacity = town.classStats[c][1];
                // Capacity 35 with 30 citizens gives 33; capacity 5 gives +1. A count above
                // capacity is cut to capacity.
                town.classStats[c][0] = Math.min(capacity, town.classStats[c][0] + Math.max(1, capacity / 10));
            }
        }
    }

    private Presenter() {
    }
}
