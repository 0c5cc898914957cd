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
     * A figure as text: 0 gold, 1 income, 2 upkeep, 3 score of the town (player index, -1 = the
     * current one), 4 day.
     */
    public static String formatStat(int stat, int player) {
        switch (stat) {
            case 0:
                return String.valueOf(CheatCodes.amount(0));
            case 1:
                return String.valueOf(GameWorld.income);
            case 2:
                return String.valueOf(GameWorld.upkeepCost);
            case 3: {
                Cell town = player == -1 ? GameWorld.getCurrentPlayer() : GameWorld.getPlayer(player);
                return String.valueOf(town.getScore());
            }
            case 4:
                return String.valueOf(GameWorld.day);
        }
        return "";
    }
}
