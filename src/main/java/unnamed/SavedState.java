package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Saves and loads the stored level from record 1.
 */
public final class SavedState {

    public static int savedLevel = 0;
    public static int savedCount = 0;

    public static void save() {
        try {
            // Writes only savedLevel to record 1. savedCount is not stored, and any failure is
            // ignored silently.
            DataOutputStream out = MathUtil.openOutput(1);
            out.writeInt(savedLevel);
            MathUtil.closeOutput();
        } catch (Exception e) {
        }
    }

    public static void load() {
        // Only savedLevel is restored. A read failure leaves the value already in memory.
        DataInputStream in = MathUtil.openInput(1);
        try {
            savedLevel = in.readInt();
        } catch (Exception e) {
            // record missing or too short: keep the current value
        }
        try {
            in.close();
        } catch (Exception e) {
        }
    }
}
