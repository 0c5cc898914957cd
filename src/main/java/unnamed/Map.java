package unnamed;

import game.HG;

/**
 * The map's view, cursor and selection over the current town (GameWorld.getCurrentPlayer()).
 * <p>
 * The cursor sits on a tile; tile (tx, ty) is drawn at sx = (tx + ty) * 22 - viewX,
 * sy = (ty - tx) * 11 - viewY, the projection GameWorld uses, so a view of
 * x = (tx + ty) * 22 - width / 2, y = (ty - tx) * 11 - height / 2 centres that tile. The arrow keys
 * move the cursor one tile along the isometric axes (up = ty - 1, right = tx + 1, down = ty + 1,
 * left = tx - 1) and the view follows it smoothly. Fire opens the tile's ring menu; while a
 * building is being placed (a Listener is set) fire offers the cursor's tile to it instead.
 * <p>
 * The selection is what the ring menu opened by fire acts on: a Unit, or else the Path of the
 * tile. It lasts while that menu and its screens (stages 3 and 11, confirmations) are up and is
 * dropped when the map comes back (stage 1) or the cursor moves.
 */
public final class Map {
    /** Half the width and half the height of a tile on screen. */
    private static final int TILE_W = 22;
    private static final int TILE_H = 11;

    /** The view that centres the current town's map, set by prepare(). */
    public static int startX;
    public static int startY;
    /** Screen position of the cursor's tile, set by updateCursor(). */
    public static int cursorX;
    public static int cursorY;

    /** The cursor's tile in the current town. */
    private static int tileX;
    private static int tileY;
    /** The building being placed, or null. */
    static Listener listener;
    /** The selection the open menu acts on: a unit, or a path; null when none. */
    private static Unit selectedUnit;
    private static Path selectedPath;
    /** The town whose selected field holds selectedPath. */
    private static Cell selectedTown;
    private static int stage;

    /**
     * A new current town: a placement in the old one is cancelled, the selection dropped and the
     * cursor put on the tile in the middle of the view.
     */
    public static void resetView() {
        // The listener is cleared before cancel, so a cancel that leads back here cannot cancel
        // the same placement twice.
        if (listener != null) {
            Listener placing = listener;
            listener = null;
            placing.cancel();
        }
        clearSelection();
        resetCursor();
    }

    /**
     * Computes startX/startY, the view that centres the current town's map.
     */
    public static void prepare() {
        Cell town = GameWorld.getCurrentPlayer();
        // This is the map's middle tile; e.g. a 10x10 map gives tile (5, 5), so startX = 220 -
        // width / 2 and startY = -height / 2.
        int cx = town.tiles.length / 2;
        int cy = town.tiles[0].length / 2;
        startX = (cx + cy) * TILE_W - Screen.width / 2;
        startY = (cy - cx) * TILE_H - Screen.height / 2;
    }

    /**
     * On: the level's view is set, so the cursor goes to its middle. Off: placement and
     * selection are dropped.
     */
    public static void activate(boolean on) {
        if (on) {
            resetCursor();
        } else {
            clear();
        }
    }

    /**
     * Drops the placement (cancelling it while a world is loaded) and the selection. Also ring
     * entry 66 (command 4). GameWorld.reset calls it after the towns are gone: then there is
     * nothing left to cancel.
     */
    public static void clear() {
        if (listener != null) {
            Listener placing = listener;
            listener = null;
            if (GameWorld.hasPlayers()) {
                placing.cancel();
            }
        }
        clearSelection();
    }

    /**
     * Called on every stage change. Back on the map the menu is gone, and with it the selection.
     */
    public static void setStage(int newStage) {
        stage = newStage;
        if (newStage == 1) {
            clearSelection();
        }
    }

    /**
     * World keys (stages -1, 0, 1, 4, 5, 6). Every key also goes to the tutorial tasks. Returns
     * false for the keys it leaves to HG (7 notices, 8 in-game menu, 19 ring menu, 20 next town).
     * Stage 6 (ring entry "1") picks a building to demolish: fire runs command 5 on it and 8 goes
     * back to the map.
     */
    public static boolean handleKey(int key) {
        Cell town = GameWorld.getCurrentPlayer();
        // With no towns every key goes to HG, and the tutorial sees none of them.
        if (!GameWorld.hasPlayers() || town == null) {
            return false;
        }
        TutorialManager.handleKey(key, 0);

        switch (key) {
        case 2:
            moveBy(0, -1);
            return true;
        case 3:
            moveBy(-1, 0);
            return true;
        case 4:
            moveBy(1, 0);
            return true;
        case 5:
            moveBy(0, 1);
            return true;
        case 6: {
            if (listener != null) {
                // A refused tile keeps the listener, so another tile can be tried.
                if (listener.confirm(tileX, tileY)) {
                    listener = null;
                }
                return true;
            }
            Path path = town.tileAt(tileX, tileY);
            if (stage == 6) {
                if (path != null && path.type != 0) {
                    // The tile is packed as tx in the high 16 bits and ty in the low 16; empty
                    // ground (type 0) is never demolished.
                    HG.handleCommand(5, tileX << 16 | tileY);
                }
                return true;
            }
            // A unit on the tile wins over the building under it. The casts hold because the
            // cursor is clamped to the map.
            Unit unit = town.unitOnTile((short) tileX, (short) tileY);
            // The old selection is dropped even when the tile has nothing to select.
            clearSelection();
            if (unit != null) {
                selectedUnit = unit;
                LevelMenu.buildOtherMenu(unit);
            } else if (path != null) {
                selectedPath = path;
                selectedTown = town;
                // The town keeps its own record of the selection; clearSelection clears it only
                // while it still holds this path.
                town.selected = path;
                LevelMenu.buildLevelMenu(path);
            }
            return true;
        }
        case 8:
            if (listener != null) {
                Listener placing = listener;
                listener = null;
                placing.cancel();
                return true;
            }
            // With nothing being placed, 8 leaves demolition in stage 6; in any other stage it
            // goes to HG.
            if (stage == 6) {
                HG.changeStage(1);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Moves are made on press and on the platform's repeats, so a release has nothing to end.
     */
    public static void releaseKey(int key) {
    }

    /**
     * Scrolls the view a quarter of the way (at least a pixel) towards keeping the cursor away
     * from the screen's edges: a tile from the sides, the HUD at the top, the bottom bar below.
     */
    public static void updateScroll() {
        Cell town = GameWorld.getCurrentPlayer();
        int sx = (tileX + tileY) * TILE_W - town.viewX;
        int sy = (tileY - tileX) * TILE_H - town.viewY;
        // E.g. on a 176-pixel-wide screen the cursor's tile is kept between x 44 and 132.
        town.viewX += scrollStep(sx, 2 * TILE_W, Screen.width - 2 * TILE_W);
        // The top bound is the two HUD images plus half a tile; the bottom one leaves the bottom
        // bar and a full tile.
        town.viewY += scrollStep(sy, Screen.imageHeight(97) + Screen.imageHeight(98) + TILE_H,
                Screen.height - Screen.imageHeight(9) - 2 * TILE_H);
    }

    /**
     * How far to scroll so that position p heads into [low, high]; a range too small for a tile
     * becomes the middle of the screen.
     */
    private static int scrollStep(int p, int low, int high) {
        if (low > high) {
            // On a screen too small for the band both bounds become its middle, so the view still
            // settles.
            low = high = (low + high) / 2;
        }
        int d;
        if (p < low) {
            d = p - low;
        } else if (p > high) {
            d = p - high;
        } else {
            return 0;
        }
        // A quarter of the distance per call eases the view in; e.g. 30 pixels out moves 7, then
        // 5, 4, 3, and the last pixels move one at a time.
        int step = d / 4;
        if (step == 0) {
            step = d < 0 ? -1 : 1;
        }
        return step;
    }

    /**
     * cursorX/cursorY = screen position of the cursor's tile in the current view.
     */
    public static void updateCursor() {
        Cell town = GameWorld.getCurrentPlayer();
        cursorX = (tileX + tileY) * TILE_W - town.viewX;
        cursorY = (tileY - tileX) * TILE_H - town.viewY;
    }

    /**
     * Drops the selection, and the town's record of it.
     */
    public static void clearSelection() {
        // Only cleared while the town still holds this path, so a different path recorded there
        // stays.
        if (selectedTown != null && selectedTown.selected == selectedPath) {
            selectedTown.selected = null;
        }
        selectedTown = null;
        selectedPath = null;
        selectedUnit = null;
    }

    /**
     * Puts the cursor on the tile in the middle of the view (inside the map).
     */
    public static void resetCursor() {
        Cell town = GameWorld.getCurrentPlayer();
        if (town == null || town.tiles == null) {
            return;
        }
        // Inverting the projection: X = (tx + ty) * 22 and 2Y = (ty - tx) * 22, so
        // tx = (X - 2Y) / 44 and ty = (X + 2Y) / 44, rounded to the nearest tile.
        int x = town.viewX + Screen.width / 2;
        int y = town.viewY + Screen.height / 2;
        // Adding TILE_W, half the divisor, before flooring rounds to the nearest tile; e.g. a view
        // centred on tile (5, 5) gives (220 + 22) / 44 = 5.
        moveCursor(floorDiv(x - 2 * y + TILE_W, 2 * TILE_W), floorDiv(x + 2 * y + TILE_W, 2 * TILE_W));
    }

    private static int floorDiv(int a, int b) {
        int q = a / b;
        // Java's / truncates towards zero; this steps inexact negative quotients down, e.g.
        // floorDiv(-1, 44) is -1, not 0.
        if (a % b != 0 && a < 0) {
            q--;
        }
        return q;
    }

    /**
     * Keeps the current town's view over its map (the view's middle inside the map's extent) and
     * updates the cursor's screen position.
     */
    public static void updateView() {
        Cell town = GameWorld.getCurrentPlayer();
        int w = town.tiles.length;
        int h = town.tiles[0].length;
        // The view's middle stays between tile (0, 0) and tile (w - 1, h - 1) horizontally: 0..396
        // on a 10x10 map.
        town.viewX = clamp(town.viewX, -Screen.width / 2, (w + h - 2) * TILE_W - Screen.width / 2);
        // Vertically it stays between tile (w - 1, 0), the highest, and (0, h - 1), the lowest:
        // -99..99 on a 10x10 map.
        town.viewY = clamp(town.viewY, -(w - 1) * TILE_H - Screen.height / 2, (h - 1) * TILE_H - Screen.height / 2);
        updateCursor();
    }

    private static int clamp(int v, int low, int high) {
        return v < low ? low : (v > high ? high : v);
    }

    /**
     * Puts the cursor on the path's tile and centres the view on it.
     */
    public static void focusOn(Path path) {
        Cell town = GameWorld.getCurrentPlayer();
        int tx = path.getTileX();
        int ty = path.getTileY();
        // The view jumps straight to the tile instead of being eased by updateScroll.
        town.viewX = (tx + ty) * TILE_W - Screen.width / 2;
        town.viewY = (ty - tx) * TILE_H - Screen.height / 2;
        moveCursor(tx, ty);
    }

    /**
     * Starts placing: the listener gets the tile chosen with fire (or a cancel). Command 3 comes
     * from the ring menu, so the map comes back for the choice.
     */
    public static void setListener(Listener l) {
        // Only a different open placement is cancelled; setting the same listener again keeps it
        // open.
        if (listener != null && listener != l) {
            listener.cancel();
        }
        if (HG.getStage() != 1) {
            HG.changeStage(1);
        }
        listener = l;
    }

    /**
     * The selected unit, or else the unit on the cursor's tile of the current town.
     */
    public static Unit selectedUnit() {
        if (selectedUnit != null) {
            return selectedUnit;
        }
        Cell town = GameWorld.getCurrentPlayer();
        // A selected path hides the unit under the cursor, as getSelectedPath hides the path while
        // a unit is selected.
        if (town == null || selectedPath != null) {
            return null;
        }
        return town.unitOnTile((short) tileX, (short) tileY);
    }

    /**
     * The selected path; with no selection the path under the cursor, unless it is empty ground
     * with a unit on it (the unit's menu is the one fire opens there). LevelMenu prefers the path
     * over the unit, so it is null while a unit is selected.
     */
    public static Path getSelectedPath() {
        if (selectedPath != null || selectedUnit != null) {
            return selectedPath;
        }
        Cell town = GameWorld.getCurrentPlayer();
        if (town == null) {
            return null;
        }
        Path path = town.tileAt(tileX, tileY);
        if (path != null && path.type == 0 && town.unitOnTile((short) tileX, (short) tileY) != null) {
            return null;
        }
        return path;
    }

    public static Notice getPrimaryNotice() {
        return getSelectedPath();
    }

    public static Notice getSecondaryNotice() {
        return selectedUnit();
    }

    /**
     * Moves the cursor by (dx, dy) tiles inside the map; a move ends the selection.
     */
    private static void moveBy(int dx, int dy) {
        // Any move drops the selection, even one clamped at the map's edge that leaves the cursor
        // where it was.
        clearSelection();
        moveCursor(tileX + dx, tileY + dy);
    }

    /**
     * Puts the cursor on tile (tx, ty), clamped to the current town's map. Quests use it to point
     * at what they show.
     */
    static void moveCursor(int tx, int ty) {
        Cell town = GameWorld.getCurrentPlayer();
        // Clamping keeps tileX and tileY valid indices for tileAt, even when a quest points off
        // the map.
        tileX = clamp(tx, 0, town.tiles.length - 1);
        tileY = clamp(ty, 0, town.tiles[0].length - 1);
        updateCursor();
    }

    private Map() {
    }
}
