package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A town's store of goods, shared by the actors standing in the town (slot 0 is cargo). The
 * town's storage buildings fill it (Cell.update); an actor orders goods from it, the ordered goods
 * stay in the store, set aside for that actor, until update() hands them over one per step, and
 * what an actor gives back goes straight in.
 */
public final class Stock {
    /** What the store holds, per slot, including what is set aside for orders. */
    private final int[] amounts = new int[Actor.SLOTS];
    /** The actors with an order. */
    private final Vector actors = new Vector();
    /** Per actor (same index), what it still has to receive, per slot. */
    private final Vector orders = new Vector();

    /**
     * What the store holds.
     */
    public int count(byte slot) {
        return amounts[slot];
    }

    /**
     * What is free to order: what the store holds less what is set aside.
     */
    public int max(int slot) {
        // The result can be below 0 if put took goods out below what is set aside.
        int free = amounts[slot];
        int i = orders.size();
        while (--i >= 0) {
            free -= ((int[]) orders.elementAt(i))[slot];
        }
        return free;
    }

    /**
     * What the actor still has to receive.
     */
    public int get(Actor who, int slot) {
        // actors and orders share indexes. Every change must add or remove in both vectors at
        // once.
        int i = actors.indexOf(who);
        return i < 0 ? 0 : ((int[]) orders.elementAt(i))[slot];
    }

    /**
     * Changes the actor's order by the amount, at most by what is free; a negative amount takes
     * that much off the order.
     */
    void order(Actor who, int amount, int slot) {
        int i = actors.indexOf(who);
        int[] due;
        if (i < 0) {
            // A first order creates an entry even if it comes to 0. update drops such an entry on
            // its next step.
            due = new int[Actor.SLOTS];
            actors.addElement(who);
            orders.addElement(due);
        } else {
            due = (int[]) orders.elementAt(i);
        }
        // The amount is capped by what is free, and the total never goes under 0. For example, due
        // 3, amount 5 and free 2 give 5. An amount of -10 gives 0.
        due[slot] = Math.max(0, due[slot] + Math.min(amount, max(slot)));
    }

    void put(int amount, int slot) {
        amounts[slot] += amount;
    }

    /**
     * Drops the actor's order; the goods set aside for it are free again.
     */
    void release(Actor who) {
        int i = actors.indexOf(who);
        if (i >= 0) {
            actors.removeElementAt(i);
            orders.removeElementAt(i);
        }
    }

    /**
     * One step of deliveries: every actor with an order that stands in the town receives one of
     * each thing it waits for. Orders that are complete are dropped.
     */
    void update(Cell town) {
        // The loop runs from the end, because release removes index i and must leave the lower
        // entries where they are.
        int i = actors.size();
        while (--i >= 0) {
            Actor actor = (Actor) actors.elementAt(i);
            int[] due = (int[]) orders.elementAt(i);
            boolean waiting = false;
            for (int slot = 0; slot < Actor.SLOTS; slot++) {
                // An actor outside the town receives nothing but keeps its order and counts as
                // waiting.
                if (due[slot] > 0 && actor.cell == town) {
                    due[slot]--;
                    // The store and the order go down together, so what is free stays the same.
                    amounts[slot]--;
                    actor.counts[slot]++;
                }
                waiting |= due[slot] > 0;
            }
            if (!waiting) {
                release(actor);
            }
        }
    }

    /**
     * Drops the orders of actors that now use another town's store.
     */
    void prune() {
        // The loop runs from the end, because release shifts later entries down.
        int i = actors.size();
        while (--i >= 0) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.stock != this) {
                release(actor);
            }
        }
    }

    /**
     * Saves what the store holds; the orders of buildings are saved with the buildings.
     */
    void save(DataOutputStream out) throws IOException {
        // Only the SLOTS amounts are written. No order survives save and load.
        for (int slot = 0; slot < Actor.SLOTS; slot++) {
            out.writeInt(amounts[slot]);
        }
    }

    void load(DataInputStream in) throws IOException {
        for (int slot = 0; slot < Actor.SLOTS; slot++) {
            amounts[slot] = in.readInt();
        }
    }
}
