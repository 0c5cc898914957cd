package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that stands in a town and holds goods: a Unit or a building (Path). What it holds is
 * counted per slot (slot 0 is cargo); more is ordered from its town's store (stock), which hands
 * it over a piece per step, and what it gives back goes straight into the store.
 */
public abstract class Actor implements Notice {
    /** Count slots; slot 0, cargo, is the only one. */
    static final int SLOTS = 1;

    /** Tile inside the town; a travelling Unit counts grid cells instead. */
    public int x;
    public int y;
    /** The town the actor stands in; null while a Unit travels. */
    public Cell cell;
    /** The town a Unit is on its way to; null when it has none. */
    public Cell target;
    public byte state;
    public byte mode;
    /** The store of the town the actor stands in. */
    public Stock stock;
    /** Drawn over the actor when set. */
    public Actor effect;
    /** What the actor holds, per slot. */
    final int[] counts = new int[SLOTS];

    public abstract void paint(Graphics g, int x, int y);

    /**
     * How much cargo the actor can hold.
     */
    public abstract int getSize();

    public int getTileX() {
        return x;
    }

    public int getTileY() {
        return y;
    }

    public int getCount(int slot) {
        return counts[slot];
    }

    /**
     * Orders more from the store: as much of the amount as the store has free and the actor has
     * room for (beyond what it holds and has on order). It arrives over the following steps.
     */
    public void addCount(int amount, int slot) {
        // What is already on order counts against the room too, so repeated calls do not order
        // twice. Example: size 10, holding 4, 3 on order gives room 3, and addCount(5, 0) orders
        // 3.
        int room = getSize() - counts[slot] - stock.get(this, slot);
        stock.order(this, Math.min(amount, room), slot);
    }

    /**
     * Gives the amount back: what the actor holds goes into the store at once, anything beyond
     * that is taken off its order.
     */
    public void removeCount(int amount, int slot) {
        int held = Math.min(amount, counts[slot]);
        counts[slot] -= held;
        stock.put(held, slot);
        if (amount > held) {
            // held - amount is negative, so the excess comes off the order. Example: holding 2,
            // removeCount(5, 0) puts 2 into the store and cuts the order by 3.
            stock.order(this, held - amount, slot);
        }
    }

    /**
     * The value a unit keeps (saves) in whatever mode it is: its cargo.
     */
    public int getModeValue(byte mode) {
        // The mode is ignored; every mode keeps the same cargo count.
        return counts[0];
    }

    public void setModeValue(byte value, byte mode) {
        counts[0] = value;
    }

    public int getValue(int slot) {
        return getCount(slot);
    }

    /**
     * The unload entry: the amount goes back to the store.
     */
    public void unload(int amount, int slot) {
        removeCount(amount, slot);
    }

    /**
     * Ends the actor: its notices go, everything it holds goes into the store of the town it
     * stands in, and its order there is dropped.
     */
    public void finishMove() {
        MenuManager.detach(this);
        if (cell != null) {
            // The town the actor stands in decides the store, so its goods go to that town.
            stock = cell.stock;
        }
        if (stock != null) {
            int slot = SLOTS;
            while (--slot >= 0) {
                removeCount(counts[slot], slot);
            }
            // Only after the held goods are back in the store; what is still on order is dropped
            // rather than delivered.
            stock.release(this);
        }
    }
}
