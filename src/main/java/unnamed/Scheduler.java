package unnamed;

/**
 * Music scheduler: keeps the level's music track and starts it again whenever no sound plays
 * (after it ends, or after an effect took its place).
 */
public final class Scheduler {

    /** The level's track, or -1. */
    private static int track = -1;
    /** Track waiting to start, or -1. */
    private static int queued = -1;

    /** Empties the scheduler. */
    public static void clear() {
        track = -1;
        queued = -1;
    }

    /** Queues the level music (1 or 2 by flag 13, the same pair the music slider plays). */
    public static void schedule() {
        // Flag 13 picks track 1, otherwise track 2. The track is queued at once so that update can
        // start it.
        track = Flags.isEnabled(13) ? 1 : 2;
        queued = track;
    }

    /** Re-queues the track once nothing plays any more. */
    public static void tick() {
        // The track is queued again only when nothing is already queued and nothing plays. A
        // playing effect therefore holds the music back until it ends.
        if (track != -1 && queued == -1 && Effects.current() == -1) {
            queued = track;
        }
    }

    /** Starts what is queued when nothing plays. */
    public static void update() {
        if (queued != -1 && Effects.current() == -1) {
            Effects.play(4, queued);
            // Clearing the queue right after play keeps the next update from starting the same
            // track again.
            queued = -1;
        }
    }

    /** Drops what is queued (the track is queued again by tick). */
    public static void flush() {
        queued = -1;
    }
}
