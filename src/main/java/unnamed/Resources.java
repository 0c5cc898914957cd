package unnamed;

/**
 * Data that depends on the options.
 */
public final class Resources {

    /** Re-applies the options after they changed (the volume of the sound playing). */
    public static void reload() {
        // Only the effect volume is applied again here.
        Effects.applyVolume();
    }
}
