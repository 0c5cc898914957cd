package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The content of one tile of a town: empty ground (type 0) or a building of a type of the Flags
 * tables. A home (type 1, state 1) has a class (tier) instead of a level, builds features on its
 * own (phase 1 while one is under way) and is promoted or demoted by GameWorld. State 0 is any
 * other building (full ring menu), state 2 one that offers only the cargo slider.
 * <p>
 * A new building from create() is not on the map: it is the Map's placement listener until a
 * tile is confirmed.
 */
public final class Path extends Actor implements Listener {
    /** A timer of work under way; parts[0] times a home's self-build. */
    public static final class Part {
        public int timer;
    }

    public int type;
    public int level;
    /** Frozen: produces nothing and costs no upkeep. */
    public boolean locked;
    /** Built (or given) to the player: its upkeep is paid. */
    public boolean owned;
    public int tier;
    public int damage;
    /** Bits of the features a home has built. */
    public int features;
    /** A home that counts for its class's capacity and growth. */
    public boolean complete;
    public int phase;
    public Part[] parts = { new Part() };
    /** The feature a home is building while its phase is not 0. */
    private int building;
    /** The home's last class change was a promotion; it flies a pennant. */
    private boolean upgraded;
    /** Menu icon frame of the type at its level (class for a home), drawn on the building. */
    private int icon;

    /**
     * A home (type 1) always gets state 1 and takes level as its class (tier), leaving level at 0;
     * any other type keeps the given state and level. The icon is read last, once these are set.
     */
    private Path(Cell town, int type, int level, byte state) {
        this.cell = town;
        this.stock = town.stock;
        this.type = type;
        if (type == 1) {
            this.state = 1;
            this.tier = level;
        } else {
            this.state = state;
            this.level = level;
        }
        refreshType();
    }

    /**
     * A new building of the type for the town, not yet on its map: level = the level (a home's
     * class), state = the state (a home is always state 1).
     */
    public static Path create(Cell town, int type, int level, byte state) {
        return new Path(town, type, level, state);
    }

    /**
     * Places the building on a free tile of its town when the player can pay for it. A new home
     * brings two citizens to its class.
     */
    public boolean confirm(int tileX, int tileY) {
        // The cost is taken at the current level, or at the class for a home.
        int cost = Flags.buildCost(type, statLevel());
        // Only empty ground (tile type 0) takes a building. Both checks come before spend(), so a
        // refused placement costs nothing.
        if (cell.tileAt(tileX, tileY).type != 0 || !CheatCodes.canAfford(cost)) {
            return false;
        }
        CheatCodes.spend(cost);
        owned = true;
        complete = true;
        cell.place(this, tileX, tileY);
        cell.settle(this);
        if (state == 1) {
            // Citizen count of the home's class.
            cell.classStats[tier][0] += 2;
        }
        cell.updateStats();
        GameWorld.recalcStats();
        TutorialManager.dispatchEvent(this);
        return true;
    }

    /**
     * Nothing was placed, so nothing is left to undo.
     */
    public void cancel() {
    }

    /**
     * Demolishes the building: what it holds goes back to the store, its tile becomes empty
     * ground and a home takes its share of its class's citizens with it.
     */
    public void finishMove() {
        // Removes a stats[0] / stats[2] share of the class's citizens, rounded down: 10 citizens
        // with stats[2] = 4 lose 2.
        super.finishMove();
        if (state == 1) {
            int[] stats = cell.classStats[tier];
            stats[0] -= stats[0] / stats[2];
        }
        cell.remove(this);
        cell.updateStats();
        GameWorld.recalcStats();
    }

    public boolean isWalkable() {
        return type == 0;
    }

    /**
     * Cargo room: storage and fortress (types 3 and 4) hold their capacity.
     */
    public int getSize() {
        // Every other type has no cargo room.
        return (type == 3 || type == 4) ? Flags.getAttribute(type, level, 6) : 0;
    }

    /**
     * The room the building has for the slots of the mask (bit n = slot n); only the cargo slot
     * has room.
     */
    public int getAmount(int slots) {
        return (slots & 1) != 0 ? getSize() : 0;
    }

    /**
     * A Flags attribute of the type at its level (a home's class). stat(7) is the daily upkeep
     * (attribute 3). A frozen building costs no upkeep and produces nothing (4 and 5 are 0).
     */
    public int stat(int k) {
        switch (k) {
            case 7:
                // Upkeep is attribute 3, whatever k is.
                return locked ? 0 : Flags.getAttribute(type, statLevel(), 3);
            case 4:
            case 5:
                // When not frozen, 4 and 5 fall through to the plain table lookup below.
                if (locked) {
                    return 0;
                }
        }
        return Flags.getAttribute(type, statLevel(), k);
    }

    private int statLevel() {
        // A home's table row is its class; every other building's is its level.
        return state == 1 ? tier : level;
    }

    /**
     * Raises the building a level when the player can pay for it.
     */
    public void activate() {
        // The cost of the next level is checked first; nothing changes when the player cannot pay.
        int cost = Flags.buildCost(type, level + 1);
        if (CheatCodes.canAfford(cost)) {
            CheatCodes.spend(cost);
            level++;
            refreshType();
            GameWorld.recalcStats();
        }
    }

    public void setFrozen(boolean frozen) {
        locked = frozen;
        // Every specialist housed here has its flags overwritten: 0 while frozen, 0x80 otherwise.
        // Any other bits are lost.
        int i = cell.specialists.size();
        while (--i >= 0) {
            Citizen worker = (Citizen) cell.specialists.elementAt(i);
            if (worker.home == this) {
                worker.flags = frozen ? 0 : 0x80;
            }
        }
        GameWorld.recalcStats();
    }

    /**
     * A home starts building a feature (a bit index).
     */
    public void build(int what) {
        phase = 1;
        parts[0].timer = 0;
        building = what;
        cell.busyPaths.addElement(this);
    }

    /**
     * The feature under way is built.
     */
    public void finish() {
        phase = 0;
        // building is a bit index into the int, so it must be in 0..31.
        features |= 1 << building;
        cell.busyPaths.removeElement(this);
        complete = true;
    }

    /**
     * Promotes the home a class; the player pays the new class's build cost for an owned home.
     */
    public void upgrade() {
        if (owned) {
            // The cost is taken at tier + 1 before the increment, so it is the new class's cost.
            CheatCodes.spend(Flags.buildCost(type, tier + 1));
        }
        setUpgraded(true);
        tier++;
        // Called after tier changes, so the icon matches the new class.
        refreshType();
        rebuild(true);
    }

    public void setUpgraded(boolean up) {
        upgraded = up;
    }

    /**
     * Reads what the building shows from its type and level (a home's class).
     */
    public void refreshType() {
        icon = Flags.getAttribute(type, statLevel(), 2);
    }

    /**
     * Starts the home's building over for its new class: work under way is dropped; a promoted
     * home is complete, a demoted one must build a feature again before it counts.
     */
    public void rebuild(boolean done) {
        // Removal is a no-op when the home is not building anything.
        cell.busyPaths.removeElement(this);
        phase = 0;
        parts[0].timer = 0;
        complete = done;
    }

    /**
     * A placeholder for the building: a block in the type's colour, higher with its level or
     * class, with its menu icon on top; darker when frozen, a bar while a home builds, a pennant
     * on a promoted home.
     */
    public void paint(Graphics g, int sx, int sy) {
        if (type == 0) {
            return;
        }
        // Each level or class adds 4 pixels: level 2 gives 16.
        int h = 8 + statLevel() * 4;
        int color = Flags.getPalette(type, statLevel())[2];
        if (locked) {
            // Halves each RGB channel, for example 0xFF8040 becomes 0x7F4020. The sides are halved
            // again below, so a frozen building's sides are at a quarter.
            color = color >> 1 & 0x7F7F7F;
        }
        g.setColor(color >> 1 & 0x7F7F7F);
        g.fillRect(sx - 14, sy - h, 29, h + 1);
        g.fillTriangle(sx - 14, sy, sx, sy + 7, sx + 14, sy);
        g.setColor(color);
        g.fillTriangle(sx - 14, sy - h, sx, sy - h - 7, sx + 14, sy - h);
        g.fillTriangle(sx - 14, sy - h, sx, sy - h + 7, sx + 14, sy - h);
        Screen.drawSprite(g, sx, sy - h - 4, 119, icon, Graphics.HCENTER | Graphics.BOTTOM);
        if (phase != 0) {
            g.setColor(0xFFD040);
            // The bar is full at a timer of 30000: 15000 gives 14 of 28 pixels.
            g.fillRect(sx - 14, sy + 9, 28 * parts[0].timer / 30000, 3);
        }
        if (upgraded) {
            g.setColor(0xFF0000);
            g.drawLine(sx, sy - h - 7, sx, sy - h - 17);
            g.fillTriangle(sx, sy - h - 17, sx + 7, sy - h - 14, sx, sy - h - 11);
        }
    }

    void save(DataOutputStream out) throws IOException {
        // The type comes first. Empty ground writes nothing more. load() reads the fields in this
        // exact order.
        out.writeByte(type);
        if (type != 0) {
            out.writeByte(state);
            // Written as bytes: state, level and tier round-trip only within -128..127, since
            // readByte is signed.
            out.writeByte(level);
            out.writeByte(tier);
            out.writeBoolean(locked);
            out.writeBoolean(owned);
            out.writeInt(damage);
            out.writeInt(features);
            out.writeBoolean(complete);
            out.writeByte(phase);
            out.writeInt(parts[0].timer);
            out.writeByte(building);
            out.writeBoolean(upgraded);
            // Each slot stores its count and then the amount the store holds for this building.
            for (int slot = 0; slot < SLOTS; slot++) {
                out.writeInt(counts[slot]);
                out.writeInt(stock.get(this, slot));
            }
        }
    }

    /**
     * Reads a path saved by save() and puts it on its tile of the town.
     */
    static void load(DataInputStream in, Cell town, int tileX, int tileY) throws IOException {
        int type = in.readByte();
        // Built with level 0 and state 0, then overwritten by the saved values. For a home the
        // constructor's state 1 and tier 0 are replaced too.
        Path path = new Path(town, type, 0, (byte) 0);
        // The path goes on its tile even when it is empty ground.
        town.place(path, tileX, tileY);
        if (type != 0) {
            path.state = in.readByte();
            path.level = in.readByte();
            path.tier = in.readByte();
            path.locked = in.readBoolean();
            path.owned = in.readBoolean();
            path.damage = in.readInt();
            path.features = in.readInt();
            path.complete = in.readBoolean();
            path.phase = in.readByte();
            path.parts[0].timer = in.readInt();
            path.building = in.readByte();
            path.upgraded = in.readBoolean();
            for (int slot = 0; slot < SLOTS; slot++) {
                path.counts[slot] = in.readInt();
                // The held amount goes back through town.stock.order.
                town.stock.order(path, in.readInt(), slot);
            }
            // The icon is re-read now that level and tier are restored; the constructor read it at
            // level 0.
            path.refreshType();
        }
    }
}
