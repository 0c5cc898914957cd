package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Production: every PERIOD steps each working producer of the human's towns adds its amount of
 * its resource to the store. A producer works while it is owned, not frozen and undamaged.
 */
public final class Economy {
    /** Steps between productions: 25 steps, so four productions a day of 100 steps. */
    private static final int PERIOD = 25;

    private static int counter;

    public static void reset() {
        counter = 0;
    }

    public static void update() {
        // Production falls on steps 25, 50, 75 and 100 after a reset or load.
        if (++counter < PERIOD) {
            return;
        }
        counter = 0;
        for (int i = GameWorld.getPlayerCount(); --i >= 0;) {
            Cell town = GameWorld.getPlayer(i);
            // Only towns with controlType 0 produce into the store.
            if (town.controlType != 0) {
                continue;
            }
            for (int j = town.paths.size(); --j >= 0;) {
                Path path = (Path) town.paths.elementAt(j);
                int resource = path.stat(4);
                // Resource 0 means the building produces nothing, so gold never comes from here.
                if (resource == 0 || !path.owned || path.locked || path.damage != 0) {
                    continue;
                }
                // The amount goes into the low 16 bits. For example, resource 3 with 50 packs to
                // 0x30032.
                CheatCodes.add(resource << 16 | path.stat(5));
                TutorialManager.dispatchTick(path);
            }
        }
    }

    public static void save(DataOutputStream out) throws IOException {
        // Saved so that a load goes on partway through the period.
        out.writeInt(counter);
    }

    public static void load(DataInputStream in) throws IOException {
        counter = in.readInt();
    }

    private Economy() {
    }
}
