package unnamed;

/**
 * The record of how far the player has come.
 */
public final class Session {

    /**
     * A level is won: the next one becomes available (level -1 changes nothing).
     */
    public static void finish() {
        if (GameWorld.level != -1) {
            // max keeps a replayed earlier level from lowering progress. For example, saved 5 with
            // level 2 finished stays 5.
            SavedState.savedLevel = Math.max(SavedState.savedLevel, GameWorld.level + 1);
        }
    }

    public static boolean isSaveDisabled() {
        return false;
    }

    private Session() {
    }
}
