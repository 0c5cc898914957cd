package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends visitors (units of kind 1, mode 2) into the first town now and then. It counts in days:
 * after the wait the next visit is due; a due visit happens at the given chance while fewer
 * visitors than the limit are in that town, and the wait starts again at the interval. A wait of
 * -1 means inactive.
 */
public final class Spawner {
    /**
     * The spawner stays inactive until configure or setRate gives a wait of 0 or more.
     */
    private static int days = -1;
    private static int interval;
    private static int chance;
    private static int limit;

    /**
     * (wait in days, or -1 for inactive; interval in days; chance in percent; most visitors at
     * once; the last four are not used).
     */
    public static void configure(int wait, int interval, int chance, int limit, int a, int b, int c, int d) {
        days = wait;
        Spawner.interval = interval;
        Spawner.chance = chance;
        Spawner.limit = limit;
    }

    /**
     * Sets the timing: the next visit after wait days, then one every interval days.
     */
    public static void setRate(int wait, int interval) {
        days = wait;
        Spawner.interval = interval;
    }

    /**
     * Daily.
     */
    public static void update() {
        if (days < 0) {
            return;
        }
        // The visit falls due on the update after days reaches 0. A wait of 3 therefore makes the
        // fourth update the due one.
        if (days > 0) {
            days--;
            return;
        }
        // The wait restarts before the roll, so a failed roll or a full town still waits a whole
        // interval.
        days = interval;
        // Visitors only ever go to player 0's town.
        Cell town = GameWorld.getPlayer(0);
        if (MathUtil.random(100) < chance && town.countUnits(2) < limit) {
            Unit visitor = new Unit((byte) 1, (byte) 2);
            visitor.setTile(4, 2);
            visitor.moveTo(town);
        }
    }

    /**
     * A unit has walked into town c; the town's own new unit, walking in from its storage, has
     * not arrived from anywhere.
     */
    public static void onUnitArrived(Unit u, Cell c) {
        // c.unit is the town's own unit. Only other units raise the tutorial event.
        if (c.unit != u) {
            TutorialManager.dispatchEvent(u);
        }
    }

    /**
     * The field order must match load: days, interval, chance, limit.
     */
    public static void save(DataOutputStream out) throws IOException {
        out.writeInt(days);
        out.writeInt(interval);
        out.writeInt(chance);
        out.writeInt(limit);
    }

    public static void load(DataInputStream in) throws IOException {
        days = in.readInt();
        interval = in.readInt();
        chance = in.readInt();
        limit = in.readInt();
    }

    private Spawner() {
    }
}
