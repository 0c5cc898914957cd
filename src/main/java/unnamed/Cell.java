package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One town of the level, a slot of GameWorld's players: its map of tiles (every tile holds a
 * Path, type 0 being empty ground), its buildings, people, store and standing. controlType 0 marks
 * the towns the player runs (revealed from the start, growing, paying); owner 0 is the player, 1 a
 * trading partner (kind-0 units go there), 2 a rival. The class also keeps the list of every unit
 * of the game.
 */
public final class Cell {
    /** Every unit of the game. */
    private static final Vector units = new Vector();

    public boolean active;
    /** Set by load(): the level's opening script is skipped. */
    public boolean restored;
    public int controlType;
    public boolean revealed;
    /** The building the open menu acts on (set by Map). */
    public Path selected;
    /** The building the view returns to ('#'). */
    public Path focus;
    public int viewX;
    public int viewY;
    /** tiles[x][y], the Path on each tile. */
    public Path[][] tiles;
    /** The buildings (every Path that is not empty ground). */
    public Vector paths = new Vector();
    /** The homes building a feature. */
    public Vector busyPaths = new Vector();
    /** Per class: citizens, capacity of the complete homes, homes. */
    public int[][] classStats = new int[Flags.count()][3];
    /** One per home. */
    public Vector citizens = new Vector();
    /** One per producing building. */
    public Vector specialists = new Vector();
    public int rank;
    public int owner;
    /** Text id of the town's name. */
    public int nameId;
    public int id;
    /** The unit made in the town, while it stays there. */
    public Unit unit;
    /** The town's cell on the world grid, where units travel. */
    public int gridX;
    public int gridY;
    /** Where units leave and arrive inside the grid cell (offsets -100..100, y less 75). */
    public int anchorX;
    public int anchorY;
    /** Units on tiles with x + y below it walk out along x, the others along y. */
    public int diagonal;
    /** 1 while the town waits for a delivery: the next kind-0 unit to arrive is taken. */
    public byte awaitingDelivery;
    public Stock stock = new Stock();
    /** Steps between the town's requests for a delivery (setRequestPeriod); 0 = none. */
    private int period;
    /** Steps since the last request was met. */
    private int wait;
    /** Tile of the saved unit, to find it again once the units are loaded (refresh). */
    private int unitX = -1;
    private int unitY;

    public static Vector getUnits() {
        return units;
    }

    /**
     * Lists the unit (once); a unit already in or bound for a town uses that town's store.
     */
    public static void addUnit(Unit u) {
        // A unit is listed only once; adding it again still rebinds its store.
        if (!units.contains(u)) {
            units.addElement(u);
        }
        // The town it stands in wins over the town it is bound for.
        Cell town = u.cell != null ? u.cell : u.target;
        if (town != null) {
            u.stock = town.stock;
        }
    }

    /**
     * Drops a unit that has finished.
     */
    public static void destroyUnit(Unit u) {
        units.removeElement(u);
        int i = GameWorld.getPlayerCount();
        while (--i >= 0) {
            GameWorld.getPlayer(i).removeUnit(u);
        }
    }

    /**
     * One simulation step of every unit. A unit that has walked into the town it was sent to
     * has arrived and may be sent on again; a town's unit that sets off for another town is no
     * longer the town's.
     */
    public static void stepAll() {
        int i = units.size();
        while (--i >= 0) {
            // A step can shrink the list, so the index may pass its end; such an index is skipped.
            if (i >= units.size()) {
                continue;
            }
            Unit u = (Unit) units.elementAt(i);
            u.advance();
            if (u.cell != null) {
                // State 0 inside the town it was sent to counts as arrived, so the target is
                // cleared and it can be sent on.
                if (u.state == 0 && u.target == u.cell) {
                    u.target = null;
                }
                if (u.cell.unit == u && u.target != null && u.target != u.cell) {
                    u.cell.unit = null;
                }
            }
        }
    }

    /**
     * Every frame: a unit standing in a town uses that town's store (one made or arrived since).
     */
    public static void updateAll() {
        int i = units.size();
        while (--i >= 0) {
            Unit u = (Unit) units.elementAt(i);
            if (u.cell != null) {
                u.stock = u.cell.stock;
            }
        }
    }

    /**
     * A new map of w x h tiles of empty ground, the view on its middle.
     */
    void makeMap(int w, int h) {
        tiles = new Path[w][h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                place(Path.create(this, 0, 0, (byte) 0), x, y);
            }
        }
        // Puts the middle tile (w/2, h/2) at the screen centre, with the same projection as paint.
        // Example: w = h = 10 gives viewX = 220 - width/2 and viewY = -height/2.
        viewX = (w / 2 + h / 2) * 22 - Screen.width / 2;
        viewY = (h / 2 - w / 2) * 11 - Screen.height / 2;
    }

    /**
     * Puts the path on the tile; a building joins the town's buildings.
     */
    void place(Path path, int x, int y) {
        path.x = x;
        path.y = y;
        path.cell = this;
        path.stock = stock;
        tiles[x][y] = path;
        // Empty ground stays off the building list.
        if (path.type != 0) {
            paths.addElement(path);
        }
    }

    /**
     * The people a new building brings: a resident for a home, a worker for a producer.
     */
    void settle(Path path) {
        // State 1 is a home. Any other building with a nonzero stat(4) is a producer.
        if (path.state == 1) {
            citizens.addElement(new Citizen(176, path));
        } else if (path.stat(4) != 0) {
            Citizen worker = new Citizen(177, path);
            // 0x80 makes paint draw this worker on its building.
            worker.flags = 0x80;
            specialists.addElement(worker);
        }
    }

    /**
     * Takes a demolished building off the map, with its people; its tile is empty ground again.
     */
    void remove(Path path) {
        // Empty ground replaces the tile first, so the map no longer holds the building, and place
        // does not add the new tile to paths.
        place(Path.create(this, 0, 0, (byte) 0), path.x, path.y);
        paths.removeElement(path);
        busyPaths.removeElement(path);
        removePeople(citizens, path);
        removePeople(specialists, path);
        if (focus == path) {
            focus = null;
        }
        if (selected == path) {
            selected = null;
        }
    }

    private static void removePeople(Vector people, Path home) {
        // Walks backwards so removing an entry does not shift the ones still to check.
        int i = people.size();
        while (--i >= 0) {
            if (((Citizen) people.elementAt(i)).home == home) {
                people.removeElementAt(i);
            }
        }
    }

    /**
     * Citizens weighted by class (class c counts c + 1) plus a quarter of the store, so goods
     * delivered to a town raise it too.
     */
    public int getScore() {
        // Integer division. Example: 10 in store gives 2; 3 citizens of class 0 and 2 of class 1
        // add 3 + 4, so the score is 9.
        int score = stock.count((byte) 0) / 4;
        int c = classStats.length;
        while (--c >= 0) {
            score += classStats[c][0] * (c + 1);
        }
        return score;
    }

    /**
     * Binds the town's buildings (withPaths) and units (withUnits) to it again: every Path gets
     * its tile, town and store and re-reads its type, the lists of buildings and busy homes are
     * rebuilt from the map, and the saved unit of the town is found again among the units.
     */
    public void refresh(boolean withPaths, boolean withUnits) {
        if (withPaths) {
            // Cleared first, because place adds every building again.
            paths.removeAllElements();
            busyPaths.removeAllElements();
            for (int x = 0; x < tiles.length; x++) {
                for (int y = 0; y < tiles[x].length; y++) {
                    Path path = tiles[x][y];
                    place(path, x, y);
                    path.refreshType();
                    if (path.phase != 0) {
                        busyPaths.addElement(path);
                    }
                }
            }
        }
        // Needs the units to be loaded already. unitX goes back to -1, so the search runs only
        // once per load.
        if (withUnits && unitX >= 0) {
            unit = unitOnTile((short) unitX, (short) unitY);
            unitX = -1;
        }
    }

    /**
     * Rebuilds the capacity and home count of every class from the homes.
     */
    public void updateStats() {
        int c = classStats.length;
        while (--c >= 0) {
            // Column 0, the citizens, is kept; only capacity and home count are rebuilt.
            classStats[c][1] = 0;
            classStats[c][2] = 0;
        }
        int i = paths.size();
        while (--i >= 0) {
            Path path = (Path) paths.elementAt(i);
            if (path.state == 1) {
                // tier indexes classStats, so it must be below Flags.count().
                classStats[path.tier][2]++;
                if (path.complete) {
                    // An unfinished home counts as a home but adds no capacity.
                    classStats[path.tier][1] += Flags.getAttribute(1, path.tier, 6);
                }
            }
        }
    }

    /**
     * One simulation step: every owned storage building adds one to the store up to the room of
     * all of them, ordered goods are handed over, and a town with a request period asks for a
     * delivery once that many steps have passed since the last one.
     */
    public void update() {
        int room = 0;
        int stores = 0;
        int i = paths.size();
        while (--i >= 0) {
            Path path = (Path) paths.elementAt(i);
            if (path.type == 3 && path.owned) {
                room += path.getSize();
                stores++;
            }
        }
        // One per storage building, never past the joint room. Example: 3 stores with room 30
        // holding 28 adds 2. A store already over its room adds nothing.
        int add = Math.min(stores, room - stock.count((byte) 0));
        if (add > 0) {
            stock.put(add, 0);
        }
        stock.update(this);
        // The short-circuit keeps wait from counting while a request is open. With period 5, the
        // request comes on the 5th step after the last one was met.
        if (period != 0 && awaitingDelivery == 0 && ++wait >= period) {
            awaitingDelivery = 1;
            wait = 0;
        }
    }

    /**
     * The selection ends when its building is no longer on the map.
     */
    public void updateSelection() {
        // selected must not be null here.
        if (tiles[selected.x][selected.y] != selected) {
            selected = null;
        }
    }

    /**
     * The town on screen drops the orders of units that now use another town's store, so the
     * goods set aside for them are free again.
     */
    public void updateOrders() {
        stock.prune();
    }

    /**
     * The town on screen keeps a building for the view to return to: its first one, once it has
     * one and has none (the first building placed, or the focus demolished).
     */
    public void updateFocus() {
        if (focus == null && paths.size() > 0) {
            focus = (Path) paths.elementAt(0);
        }
    }

    /**
     * Draws the town: the ground, the buildings from the back to the front, the workers of its
     * producers, its units, and the units travelling to it or leaving its grid cell, placed by
     * the grid cells between them and the town's middle.
     */
    public void paint(Graphics g) {
        int w = tiles.length;
        int h = tiles[0].length;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Isometric diamonds 44 x 22: each step of x + y moves 22 px right, each step of y
                // - x moves 11 px down.
                int sx = (x + y) * 22 - viewX;
                int sy = (y - x) * 11 - viewY;
                // Skips tiles wholly off screen, with a half-tile margin.
                if (sx < -22 || sx > Screen.width + 22 || sy < -11 || sy > Screen.height + 11) {
                    continue;
                }
                g.setColor(0x6B8E3A);
                g.fillTriangle(sx - 22, sy, sx, sy - 11, sx + 22, sy);
                g.fillTriangle(sx - 22, sy, sx, sy + 11, sx + 22, sy);
                g.setColor(0x5A7A30);
                g.drawLine(sx - 22, sy, sx, sy - 11);
                g.drawLine(sx, sy - 11, sx + 22, sy);
            }
        }
        // d = y - x runs from the back diagonal to the front, so nearer buildings overdraw farther
        // ones. Row d sits at d * 11, as in the ground loop.
        for (int d = 1 - w; d < h; d++) {
            for (int x = w - 1; x >= 0; x--) {
                int y = d + x;
                if (y >= 0 && y < h) {
                    tiles[x][y].paint(g, (x + y) * 22 - viewX, d * 11 - viewY);
                }
            }
        }
        int i = specialists.size();
        while (--i >= 0) {
            Citizen worker = (Citizen) specialists.elementAt(i);
            if ((worker.flags & 0x80) != 0) {
                Path home = worker.home;
                // Drawn 12 px right and 6 px down from the producer's tile position.
                Screen.drawSprite(g, (home.x + home.y) * 22 - viewX + 12, (home.y - home.x) * 11 - viewY + 6, worker.type, worker.value);
            }
        }
        int midX = (w / 2 + h / 2) * 22 - viewX;
        int midY = (h / 2 - w / 2) * 11 - viewY;
        i = units.size();
        while (--i >= 0) {
            Unit u = (Unit) units.elementAt(i);
            if (u.cell == this) {
                u.paint(g, (u.x + u.y) * 22 - viewX, (u.y - u.x) * 11 - viewY);
            } else if (u.cell == null && (u.target == this || (u.x == gridX && u.y == gridY))) {
                // A grid cell spans 200 offset steps; Unit.paint turns offsets into pixels the
                // same way (x: 2 per step of each axis, y: one per step of y less one per step of x).
                int gx = (u.x - gridX) * 200;
                int gy = (u.y - gridY) * 200;
                // Example: a unit one cell further along x (gx = 200) is drawn 400 px right of and
                // 200 px above the middle.
                u.paint(g, midX + 2 * gx + 2 * gy, midY + gy - gx);
            }
        }
    }

    public Path tileAt(int x, int y) {
        return tiles[x][y];
    }

    /**
     * The unit standing on the tile in this town, or null. It uses this town's store.
     */
    public Unit unitOnTile(short x, short y) {
        int i = units.size();
        while (--i >= 0) {
            Unit u = (Unit) units.elementAt(i);
            if (u.cell == this && u.x == x && u.y == y) {
                // Finding a unit also binds it to this town's store.
                u.stock = stock;
                return u;
            }
        }
        return null;
    }

    /**
     * The unit on the tile, else the tile's Path.
     */
    public Notice noticeAt(int x, int y) {
        Unit u = unitOnTile((short) x, (short) y);
        if (u != null) {
            return u;
        }
        return tiles[x][y];
    }

    /**
     * The units of the mode in this town or on their way to it.
     */
    public int countUnits(int mode) {
        int n = 0;
        int i = units.size();
        while (--i >= 0) {
            Unit u = (Unit) units.elementAt(i);
            if (u.mode == mode && (u.cell == this || u.target == this)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The n-th Path of the type on the map (column by column), or null.
     */
    public Path getPortrait(int type, int n) {
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                // n counts down only on matching tiles, so n = 0 is the first match.
                if (tiles[x][y].type == type && n-- == 0) {
                    return tiles[x][y];
                }
            }
        }
        return null;
    }

    /**
     * Makes a unit of the kind and mode at the town's storage building: it walks in to a free
     * tile beside it (or the storage's own tile when there is none) and is the town's unit.
     */
    public void makeUnit(byte kind, byte mode) {
        // The town must have a type-3 building, or storage is null.
        Path storage = getPortrait(3, 0);
        int tx = storage.x;
        int ty = storage.y;
        // Takes the first empty neighbour in direction order 0..3.
        for (int dir = 0; dir < 4; dir++) {
            int nx = storage.x + GameWorld.dxForDirection(dir);
            int ny = storage.y + GameWorld.dyForDirection(dir);
            if (isInside(nx, ny) && tiles[nx][ny].type == 0) {
                tx = nx;
                ty = ny;
                break;
            }
        }
        Unit u = new Unit(kind, mode);
        // told while it is in no town yet, so it counts as made, not as arrived
        TutorialManager.dispatchEvent(u);
        u.setTile(tx, ty);
        u.moveTo(this);
        u.stock = stock;
        unit = u;
    }

    /**
     * From now on the town asks for a delivery every `steps` steps (0 = never).
     */
    public void setRequestPeriod(int steps) {
        period = steps;
        // A new period counts from now.
        wait = 0;
    }

    public void setAwaitingDelivery(byte n) {
        awaitingDelivery = n;
    }

    public boolean isInside(int x, int y) {
        // All columns have the same height (makeMap, load), so tiles[0] serves for every x.
        return x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length;
    }

    /**
     * Buildings without an option (-1) may go anywhere; the others (producers) only into towns
     * the player runs.
     */
    public boolean canUse(int option) {
        return option == -1 || controlType == 0;
    }

    public void removeUnit(Unit u) {
        if (unit == u) {
            unit = null;
        }
    }

    public void save(DataOutputStream out) throws IOException {
        // Field order and widths must match load exactly.
        out.writeBoolean(active);
        out.writeBoolean(revealed);
        out.writeInt(controlType);
        out.writeInt(owner);
        out.writeInt(nameId);
        out.writeInt(id);
        out.writeInt(rank);
        out.writeInt(gridX);
        out.writeInt(gridY);
        out.writeInt(anchorX);
        out.writeInt(anchorY);
        out.writeInt(diagonal);
        out.writeByte(awaitingDelivery);
        out.writeInt(period);
        out.writeInt(wait);
        out.writeInt(viewX);
        out.writeInt(viewY);
        for (int c = 0; c < classStats.length; c++) {
            for (int k = 0; k < 3; k++) {
                out.writeInt(classStats[c][k]);
            }
        }
        stock.save(out);
        // Sizes and tile coordinates are stored as bytes and read back signed, so each must be at
        // most 127. -1 is kept free to mean none.
        out.writeByte(tiles.length);
        out.writeByte(tiles[0].length);
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                tiles[x][y].save(out);
            }
        }
        savePeople(out, citizens);
        savePeople(out, specialists);
        saveTile(out, selected);
        saveTile(out, focus);
        // Only the tile is kept. load holds it in unitX/unitY until refresh finds the unit.
        saveTile(out, unit);
    }

    private static void savePeople(DataOutputStream out, Vector people) throws IOException {
        out.writeShort(people.size());
        for (int i = 0; i < people.size(); i++) {
            Citizen c = (Citizen) people.elementAt(i);
            out.writeInt(c.level);
            out.writeInt(c.flags);
            out.writeInt(c.value);
            out.writeInt(c.type);
            out.writeByte(c.home.x);
            out.writeByte(c.home.y);
        }
    }

    /**
     * An actor as its tile, or -1 for none.
     */
    private static void saveTile(DataOutputStream out, Actor actor) throws IOException {
        out.writeByte(actor == null ? -1 : actor.x);
        out.writeByte(actor == null ? -1 : actor.y);
    }

    public void load(DataInputStream in) throws IOException {
        // Tells the level not to run its opening script again.
        restored = true;
        active = in.readBoolean();
        revealed = in.readBoolean();
        controlType = in.readInt();
        owner = in.readInt();
        nameId = in.readInt();
        id = in.readInt();
        rank = in.readInt();
        gridX = in.readInt();
        gridY = in.readInt();
        anchorX = in.readInt();
        anchorY = in.readInt();
        diagonal = in.readInt();
        awaitingDelivery = in.readByte();
        period = in.readInt();
        wait = in.readInt();
        viewX = in.readInt();
        viewY = in.readInt();
        for (int c = 0; c < classStats.length; c++) {
            for (int k = 0; k < 3; k++) {
                classStats[c][k] = in.readInt();
            }
        }
        stock.load(in);
        // Java evaluates left to right, so the first byte read is the width, as written.
        tiles = new Path[in.readByte()][in.readByte()];
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                Path.load(in, this, x, y);
            }
        }
        loadPeople(in, citizens);
        loadPeople(in, specialists);
        selected = loadTile(in);
        focus = loadTile(in);
        // Resolved by refresh once the units are loaded.
        unitX = in.readByte();
        unitY = in.readByte();
    }

    private void loadPeople(DataInputStream in, Vector people) throws IOException {
        int n = in.readShort();
        while (--n >= 0) {
            int level = in.readInt();
            int flags = in.readInt();
            int value = in.readInt();
            // Arguments are read left to right: type, then home x, then y. This is why the three
            // fields before them go into locals first.
            Citizen c = new Citizen(in.readInt(), tiles[in.readByte()][in.readByte()]);
            c.level = level;
            c.flags = flags;
            c.value = value;
            people.addElement(c);
        }
    }

    private Path loadTile(DataInputStream in) throws IOException {
        int x = in.readByte();
        int y = in.readByte();
        // A negative x is the -1 that saveTile writes for none.
        return x < 0 ? null : tiles[x][y];
    }
}
