package unnamed;

/**
 * Delays (ms) of the Sequencer's dx/dy/dz patterns: each step waits a random time up to the
 * RANDOM delay, then the fixed delay. All must be above 0 (a 0 interval holds forever).
 */
public final class Timings {

    /**
     * A dx step waits from 450 to 1350 ms in all, a dy step 360 to 1080, and a dz step 270 to
     * 1620.
     */
    public static final int DX_DELAY = 450;
    public static final int DX_RANDOM_DELAY = 900;
    public static final int DY_DELAY = 360;
    public static final int DY_RANDOM_DELAY = 720;
    public static final int DZ_DELAY = 270;
    public static final int DZ_RANDOM_DELAY = 1350;
}
