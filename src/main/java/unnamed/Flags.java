package unnamed;

/**
 * Game switches and the static tables of classes and building types.
 * <p>
 * The switches are the bits of {@link GameWorld#unlockBits}: bits 1 to 19 allow building that
 * type, bits 47 to 60 turn game features on (see the callers). Rank rewards are the bits of
 * {@link GameWorld#extra}.
 */
public final class Flags {

    /**
     * One row per citizen class, tier 0 lowest. Columns: 0 name text id, 1 gauge icon set, 2 need
     * mask over the meters/resources 1..8, 3 required features (bits in the building type range),
     * 4 not used, 5 self-build choices (features a home may add), 6 tax.
     * <p>
     * Class 0 needs resources 1 and 4; meter 4 starts at 50, so its average starts at exactly the
     * low mark 25. Class 1 adds resource 2, class 2 resource 5, class 3 all of 1..8. Only class 3
     * requires a feature (13), which class-2 homes build on their own.
     */
    private static final int[][] CLASSES = {
        { 29, 0, 0x012, 0, 0, 1 << 13, 30 },
        { 30, 1, 0x016, 0, 0, 1 << 13 | 1 << 14, 80 },
        { 31, 2, 0x036, 0, 0, 1 << 13, 150 },
        { 32, 3, 0x1FE, 1 << 13, 0, 1 << 13 | 1 << 14 | 1 << 15 | 1 << 16, 250 }
    };

    /**
     * Scores a town needs to leave each rank; the last one is never reached.
     */
    public static int[] rankThresholds = { 40, 150, 400, 800, 1500, Integer.MAX_VALUE };

    /**
     * Rows per building type, one per level (for the home, type 1, the level is the class).
     * Columns: 0 name text id, 1 gold cost (to build level 0, or to raise to that level), 2 menu
     * icon frame, 3 daily upkeep, 4 produced resource (0 none), 5 amount per production, 6
     * capacity (citizens of a home, cargo of a storage, troops of a fortress), 7 preview y offset,
     * 8 growth (homes).
     */
    private static final int[][][] TYPES = {
        // 0 empty ground
        { { 10, 0, 0, 0, 0, 0, 0, 0, 0 } },
        // 1 home, one row per class
        { { 28, 20, 1, 0, 0, 0, 20, 0, 4 },
          { 28, 60, 1, 0, 0, 0, 25, 4, 3 },
          { 28, 150, 1, 0, 0, 0, 30, 8, 2 },
          { 28, 300, 1, 0, 0, 0, 40, 12, 1 } },
        // 2
        { { 12, 50, 2, 1, 0, 0, 0, 0, 0 } },
        // 3 storage
        { { 34, 100, 3, 2, 0, 0, 100, 0, 0 },
          { 34, 150, 3, 3, 0, 0, 200, 4, 0 },
          { 34, 300, 3, 5, 0, 0, 400, 8, 0 } },
        // 4 fortress
        { { 11, 200, 4, 4, 0, 0, 10, 0, 0 },
          { 11, 400, 4, 6, 0, 0, 20, 4, 0 } },
        // 5 to 12 produce resources 1 to 8
        { { 22, 40, 5, 1, 1, 5, 0, 0, 0 },
          { 22, 120, 5, 2, 1, 15, 0, 4, 0 },
          { 22, 320, 5, 4, 1, 50, 0, 8, 0 },
          { 22, 800, 5, 8, 1, 150, 0, 12, 0 } },
        { { 26, 50, 6, 1, 2, 5, 0, 0, 0 },
          { 26, 150, 6, 2, 2, 15, 0, 4, 0 },
          { 26, 400, 6, 4, 2, 50, 0, 8, 0 },
          { 26, 1000, 6, 8, 2, 150, 0, 12, 0 } },
        { { 24, 70, 7, 2, 3, 5, 0, 0, 0 },
          { 24, 210, 7, 3, 3, 15, 0, 4, 0 },
          { 24, 560, 7, 6, 3, 50, 0, 8, 0 },
          { 24, 1400, 7, 10, 3, 150, 0, 12, 0 } },
        { { 18, 40, 8, 1, 4, 5, 0, 0, 0 },
          { 18, 120, 8, 2, 4, 15, 0, 4, 0 },
          { 18, 320, 8, 4, 4, 50, 0, 8, 0 },
          { 18, 800, 8, 8, 4, 150, 0, 12, 0 } },
        { { 15, 50, 9, 1, 5, 5, 0, 0, 0 },
          { 15, 150, 9, 2, 5, 15, 0, 4, 0 },
          { 15, 400, 9, 4, 5, 50, 0, 8, 0 },
          { 15, 1000, 9, 8, 5, 150, 0, 12, 0 } },
        { { 20, 80, 10, 2, 6, 5, 0, 0, 0 },
          { 20, 240, 10, 3, 6, 15, 0, 4, 0 },
          { 20, 640, 10, 6, 6, 50, 0, 8, 0 },
          { 20, 1600, 10, 10, 6, 150, 0, 12, 0 } },
        { { 35, 100, 11, 2, 7, 5, 0, 0, 0 },
          { 35, 300, 11, 4, 7, 15, 0, 4, 0 },
          { 35, 800, 11, 8, 7, 50, 0, 8, 0 },
          { 35, 2000, 11, 12, 7, 150, 0, 12, 0 } },
        { { 13, 120, 12, 3, 8, 5, 0, 0, 0 },
          { 13, 360, 12, 5, 8, 15, 0, 4, 0 },
          { 13, 960, 12, 9, 8, 50, 0, 8, 0 },
          { 13, 2400, 12, 14, 8, 150, 0, 12, 0 } },
        // 13 to 16, the buildings a class may require
        { { 14, 80, 13, 2, 0, 0, 0, 0, 0 } },
        { { 36, 120, 14, 3, 0, 0, 0, 0, 0 } },
        { { 16, 160, 15, 4, 0, 0, 0, 0, 0 } },
        { { 17, 200, 16, 5, 0, 0, 0, 0, 0 } },
        // 17 to 19, allowed by the first promotion to class 1, 2 and 3
        { { 19, 150, 17, 3, 0, 0, 0, 0, 0 } },
        { { 27, 250, 18, 5, 0, 0, 0, 0, 0 } },
        { { 21, 400, 19, 8, 0, 0, 0, 0, 0 } }
    };

    /**
     * Preview colours per building type (sky, ground, building).
     */
    private static final int[][] TYPE_PALETTES = {
        { 0x88BBEE, 0x6B8E3A, 0x6B8E3A },
        { 0x88BBEE, 0x6B8E3A, 0xC8A070 },
        { 0x88BBEE, 0x6B8E3A, 0xA0A0A0 },
        { 0x88BBEE, 0x6B8E3A, 0x8B5A2B },
        { 0x88BBEE, 0x6B8E3A, 0x707070 },
        { 0x88BBEE, 0x6B8E3A, 0xD8C040 },
        { 0x88BBEE, 0x6B8E3A, 0x9E7040 },
        { 0x88BBEE, 0x6B8E3A, 0x808890 },
        { 0x88BBEE, 0x6B8E3A, 0xB04030 },
        { 0x88BBEE, 0x6B8E3A, 0x4070B0 },
        { 0x88BBEE, 0x6B8E3A, 0x50A050 },
        { 0x88BBEE, 0x6B8E3A, 0xA050A0 },
        { 0x88BBEE, 0x6B8E3A, 0xE0E0E0 },
        { 0x88BBEE, 0x6B8E3A, 0xE0C090 },
        { 0x88BBEE, 0x6B8E3A, 0xC0C0E0 },
        { 0x88BBEE, 0x6B8E3A, 0x90D0D0 },
        { 0x88BBEE, 0x6B8E3A, 0xF0A0A0 },
        { 0x88BBEE, 0x6B8E3A, 0xF0E080 },
        { 0x88BBEE, 0x6B8E3A, 0xFFD700 },
        { 0x88BBEE, 0x6B8E3A, 0xFFFFFF }
    };

    /**
     * Preview colours per unit kind (0 and 1).
     */
    public static int[][] palettes = {
        { 0x88BBEE, 0x6B8E3A, 0x3060C0 },
        { 0x88BBEE, 0x6B8E3A, 0xC03030 }
    };

    public static void set(int bit, boolean on) {
        if (on) {
            // 1L keeps bits 32 to 63 reachable. With an int 1, the shift distance is taken mod 32,
            // so bit 47 would land on bit 15.
            GameWorld.unlockBits |= 1L << bit;
        } else {
            GameWorld.unlockBits &= ~(1L << bit);
        }
    }

    public static boolean isEnabled(int bit) {
        // << binds tighter than &, so this tests the single bit.
        return (GameWorld.unlockBits & 1L << bit) != 0;
    }

    /**
     * True when any bit of the mask is set.
     */
    public static boolean anyEnabled(long mask) {
        // The mask may hold several bits. Zero is returned only when none of them is set.
        return (GameWorld.unlockBits & mask) != 0;
    }

    /**
     * The number of citizen classes.
     */
    public static int count() {
        return CLASSES.length;
    }

    /**
     * cls runs 0 to count() - 1 and col 0 to 6. Anything else throws.
     */
    public static int get(int cls, int col) {
        return CLASSES[cls][col];
    }

    public static int getAttribute(int type, int level, int attr) {
        // level runs 0 to maxLevelOf(type). For the home (type 1), that is the class, 0 to 3.
        return TYPES[type][level][attr];
    }

    public static int maxLevelOf(int type) {
        // For example, storage (type 3) has three rows and gives 2. Single-row types give 0.
        return TYPES[type].length - 1;
    }

    /**
     * -1 when the building cannot be frozen (everything that produces nothing), 0 otherwise.
     */
    public static int getOption(int type, int level) {
        // Column 4 is the produced resource, so only types 5 to 12 can be frozen.
        return TYPES[type][level][4] == 0 ? -1 : 0;
    }

    /**
     * A type may be built while its switch is set; empty ground is never built.
     */
    public static boolean isUnlocked(int type, int level) {
        // level is not used. The switch bit number is the type number, 1 to 19.
        return type != 0 && isEnabled(type);
    }

    public static int[] getPalette(int type, int level) {
        // One palette per type, 0 to 19, whatever the level.
        return TYPE_PALETTES[type];
    }

    public static String getText(int type, int level) {
        return TextResources.get(TYPES[type][level][0]);
    }

    /**
     * The gold cost of that level, packed as resource 0 (0 << 16 | cost).
     */
    public static int buildCost(int type, int level) {
        // Gold's key is 0, so the bare cost is already the packed value. Storage level 1, for
        // example, gives 150.
        return TYPES[type][level][1];
    }

    /**
     * Gives rank reward n (0..5); bonus 2 cuts the daily goods need.
     */
    public static void grant(int n) {
        // extra is an int mask, and n must stay in 0..5.
        GameWorld.extra |= 1 << n;
    }

    public static boolean hasBonus(int n) {
        return (GameWorld.extra & 1 << n) != 0;
    }

    public static boolean isLastLevel() {
        // Level 6 is the last of the numbered levels.
        return GameWorld.level == 6;
    }

    private Flags() {
    }
}
