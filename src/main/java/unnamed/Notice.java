package unnamed;

/**
 * Something the menus and the tutorial tasks can point at: a building or a unit. The value of a
 * slot is what it holds there (slot 0 is cargo).
 */
public interface Notice {
    /**
     * The amount held in the slot; the unload entry passes this amount to unload.
     */
    int getValue(int slot);

    /**
     * Unloads the given amount of the slot (the unload entry passes everything held).
     */
    void unload(int amount, int slot);
}
