package unnamed;

/**
 * HUD figures. They are read live from the world, so nothing is cached between frames.
 */
public final class Hud {

    /** Called after every panel-stack change; the HUD keeps no state to rebuild. */
    public static void refresh() {
    }

    /** Called every frame, also before anything is loaded; the HUD keeps no timers. */
    public static void update() {
    }

    /**
     * A figure as text for the pause screen: stat 4 is the day (the only one asked for); the
     * player index is not needed for it.
     */
    public static String formatStat(int stat, int player) {
        // Other stats give "" rather than null, so callers can join the result to text unchecked.
        return stat == 4 ? String.valueOf(GameWorld.day) : "";
    }
}
