package unnamed;

/**
 * The towns each level starts with.
 */
public final class Levels {
    /** Every town's map is this many tiles square. */
    private static final int SIZE = 10;

    /**
     * Per level (0 to 6, then level -1), one row per town: controlType, owner, name text id, id,
     * grid x, grid y, anchor x, anchor y, diagonal, then the starting buildings as groups of type,
     * tile x, tile y, level (a home's class), citizens (homes).
     * <p>
     * controlType 0 are the towns the player runs from the start (and the ones whose own growth a
     * rank task asks for); the others are revealed by the level's script. Owner 0 is the player,
     * 1 a trading partner, 2 a rival. A town of the others has one home, whose citizens alone stay
     * below the first rank: goods delivered to it take it there. Tiles (0, 0) and (4, 2), where
     * visitors walk in, stay free.
     */
    private static final int[][][] TOWNS = {
        // level 0: the first home is the tutorial's
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8 }
        },
        // level 1: a partner for the first unit
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5 },
            { 1, 1, 141, 1, 2, 0, -32, -32, 8, 1, 4, 4, 0, 8 }
        },
        // level 2: town 1 is revealed at the first rank 1, town 2 asks for deliveries (step 16)
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5, 1, 5, 6, 0, 5 },
            { 1, 1, 141, 1, 2, 0, -32, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 1, 142, 2, 0, 2, 32, -32, 8, 1, 4, 4, 0, 8 }
        },
        // level 3: visitors come to town 0 and leave for the rival town 3
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 3, 2, 6, 0, 0, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5, 1, 5, 6, 0, 5 },
            { 1, 1, 141, 1, 2, 0, -32, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 1, 142, 2, 0, 2, 32, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 2, 143, 3, 2, 2, 0, -32, 8, 1, 4, 4, 0, 8 }
        },
        // level 4: three towns of the player; 3 and 4 come with the first two ranks
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 3, 2, 6, 0, 0, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5, 1, 5, 6, 0, 5 },
            { 0, 0, 141, 1, 2, 0, -32, -32, 8, 1, 4, 4, 0, 5, 1, 5, 4, 0, 5 },
            { 0, 0, 142, 2, 0, 2, 32, -32, 8, 1, 4, 4, 0, 5, 1, 5, 4, 0, 5 },
            { 1, 1, 143, 3, 2, 2, 0, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 2, 144, 4, 4, 1, 0, -32, 8, 1, 4, 4, 0, 8 }
        },
        // level 5: a growing partner; 2, 3 and 4 come with the ranks
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 3, 2, 6, 0, 0, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5, 1, 5, 6, 0, 5 },
            { 0, 1, 141, 1, 2, 0, -32, -32, 8, 1, 4, 4, 0, 5, 1, 5, 4, 0, 5 },
            { 1, 1, 142, 2, 0, 2, 32, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 2, 143, 3, 2, 2, 0, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 1, 144, 4, 4, 1, 0, -32, 8, 1, 4, 4, 0, 8 }
        },
        // level 6: two towns of the player; 2 and 3 come with the ranks
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 3, 2, 6, 0, 0, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5, 1, 5, 6, 0, 5 },
            { 0, 0, 141, 1, 2, 0, -32, -32, 8, 1, 4, 4, 0, 5, 1, 5, 4, 0, 5 },
            { 1, 1, 142, 2, 0, 2, 32, -32, 8, 1, 4, 4, 0, 8 },
            { 1, 2, 143, 3, 2, 2, 0, -32, 8, 1, 4, 4, 0, 8 }
        },
        // level -1: one town, everything allowed
        {
            { 0, 0, 140, 0, 0, 0, 0, -32, 8, 3, 2, 6, 0, 0, 1, 5, 5, 0, 5, 1, 6, 5, 0, 5, 1, 5, 6, 0, 5 }
        }
    };

    /**
     * Makes the level's towns (GameWorld.allocatePlayers) and fills them from the table.
     */
    public static void load(int level) {
        // Any negative level takes the last table entry, the level -1 towns.
        int[][] towns = TOWNS[level < 0 ? TOWNS.length - 1 : level];
        // The towns are allocated first, so getPlayer(i) is the town of row i.
        GameWorld.allocatePlayers(towns.length);
        for (int i = 0; i < towns.length; i++) {
            int[] row = towns[i];
            Cell town = GameWorld.getPlayer(i);
            town.controlType = row[0];
            town.owner = row[1];
            town.nameId = row[2];
            town.id = row[3];
            town.gridX = row[4];
            town.gridY = row[5];
            town.anchorX = row[6];
            town.anchorY = row[7];
            town.diagonal = row[8];
            // The map must exist before place puts buildings on it.
            town.makeMap(SIZE, SIZE);
            // Building groups start at column 9, five values each; a row of only nine values
            // starts with no buildings.
            for (int j = 9; j < row.length; j += 5) {
                Path path = Path.create(town, row[j], row[j + 3], (byte) 0);
                // Only the buildings of the player's towns (owner 0) are owned.
                path.owned = town.owner == 0;
                path.complete = true;
                town.place(path, row[j + 1], row[j + 2]);
                town.settle(path);
                // Citizens are counted only for a path that settled into state 1, in its tier's
                // row; otherwise the fifth value is not read.
                if (path.state == 1) {
                    town.classStats[path.tier][0] += row[j + 4];
                }
                // The first building of the row becomes the focus when none is set yet.
                if (town.focus == null) {
                    town.focus = path;
                }
            }
            // Stats are worked out once all the row's buildings stand.
            town.updateStats();
        }
    }

    private Levels() {
    }
}
