package unnamed;

/**
 * Prices and display data of the trade screens (stages 9 and 10). A key is resource << 16; the
 * amounts traded are kept by {@link CheatCodes}.
 * <p>
 * Each resource has a price level: one step (10 units) costs 10 gold per level to buy and brings 6
 * gold per level when sold.
 */
public final class Stats {

    /** Name text ids of resources 0 (gold) to 8. */
    private static final int[] NAMES = { 267, 273, 266, 269, 265, 270, 268, 271, 272 };

    /** Units moved by one slider step. */
    private static final int STEP = 10;

    /** Price level per resource; setLevels changes the listed ones. */
    private static int[] levels = { 1, 1, 3, 4, 8, 4, 6, 10, 12 };

    /** The most a resource's stock may be raised to by trading (and the full bar). */
    public static int maxLevel = 60000;

    /**
     * Gold for one step: which 3 = buying, 4 = selling.
     */
    public static int getCost(int key, int which) {
        // For example, level 4 costs 40 gold to buy and brings 24 when sold. Resource indexes
        // above 8 throw.
        return levels[key >>> 16] * (which == 3 ? 10 : 6);
    }

    public static int getStep(int key) {
        return STEP;
    }

    /**
     * The frame of sprite 114 that shows the resource.
     */
    public static int getIcon(int key) {
        // The frame number is the resource index.
        return key >>> 16;
    }

    public static String getDescription(int key) {
        return TextResources.get(NAMES[key >>> 16]);
    }

    /**
     * Sets the price levels given as resource << 16 | level.
     */
    public static void setLevels(int[] packed) {
        for (int i = 0; i < packed.length; i++) {
            // levels is static, so values set here stay until set again. Resources not listed keep
            // their current level. For example, 0x20005 sets resource 2 to level 5.
            levels[packed[i] >>> 16] = packed[i] & 0xFFFF;
        }
    }

    private Stats() {
    }
}
