package unnamed;

/**
 * The building being placed on the map: Map offers it the tile chosen with fire, or cancels it.
 */
public interface Listener {
    /**
     * Returns true when the building now stands on the tile; false leaves the placement open.
     */
    boolean confirm(int tileX, int tileY);

    /**
     * Called when the placement is dropped with no building standing.
     */
    void cancel();
}
