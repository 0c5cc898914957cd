/*
 * Moves a unit from cell to cell as a tick-driven state machine and draws it. moveTo adds the unit
 * to its new cell and starts either a walk out of the current cell (state 1) or, on first
 * placement, a walk in to the start tile (state 2). advance runs once per tick and passes each
 * finished state to completeState. completeState chains state 1 to the grid trip of state 3 and
 * state 3 to state 2, and on arrival runs the delivery check, the level-3 tutorial script and
 * Spawner.onUnitArrived. State 4, entered through finishMove, plays an animation and then destroys
 * the unit; state 0 is idle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor {
    /**
     * Compared only against 0 and 1; any other value gets image index -1 and cargo room 10.
     */
    public byte kind;
    /**
     * In states 1 and 2 the travel direction set by chooseDirection (0 to 3, mapped to a facing by
     * getFacingIndex); in state 4 it is reused as the animation frame counter.
     */
    private byte direction;
    /**
     * Start tile in the destination cell: the goal of state 2, and the tile from which setState(2)
     * backs off five steps to place the unit.
     */
    public int startX;
    public int startY;
    /**
     * Sub-position: in states 1 and 2 a count of 0 to 10 within the current tile, where 11 makes
     * one tile; in state 3 a point from -100 to 100 within grid square x,y, kept a multiple of 4.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Destination: in states 1 and 2 the tile that x,y must reach, in state 3 the offset that
     * offsetX/offsetY move toward.
     */
    private int pixelX;
    private int pixelY;
    
    public Unit(byte kind) {
        this(kind, (byte) 0);
    }
    
    public Unit(byte kind, byte mode) {
        this.direction = 0;
        this.kind = kind;
        this.mode = mode;
    }
    
    /**
     * The tile the unit walks in to when it first enters a town.
     */
    public final void setTile(int x, int y) {
        // moveTo and setState(2) copy these into pixelX/pixelY as the walk-in goal, so they must
        // be set before the unit enters a cell.
        this.startX = x;
        this.startY = y;
    }
    
    /**
     * Cargo room by kind: a kind-0 unit carries 40, a kind-1 unit 10.
     */
    public final int getSize() {
        // Any kind other than 0 also gets 10.
        return this.kind == 0 ? 40 : 10;
    }
    
    /**
     * Positions outside the cell's bounds always count as passable; inside, the tile at [x][y]
     * decides.
     */
    public final boolean isPassable(Cell cell, int x, int y) {
        return !cell.isInside(x, y) || cell.tiles[x][y].isWalkable();
    }
    
    public final boolean isBlocking() {
        return true;
    }
    
    /**
     * Only mode 0 with kind 1, and mode 2, give a non-zero frame. For a mode-0 kind-1 unit flag 5
     * wins over flag 4: with flag 5 set the result is 6, with only flag 4 it is 5, with neither 4.
     */
    public final int getFrame() {
        switch (mode) {
            case 0:
                switch (kind) {
                    case 1:
                        return Flags.isEnabled(5) ? 6 : (Flags.isEnabled(4) ? 5 : 4);
                }
                break;
            case 2:
                return 6;
        }
        return 0;
    }
    
    /**
     * Moving to the cell the unit is already in does nothing. Otherwise the unit is taken off the
     * cell it was heading for and added to the new one before the state is chosen, so the new cell
     * holds it for the whole trip.
     */
    public final void moveTo(Cell cell) {
        if (cell != this.cell) {
            if (this.target != null) {
                this.target.removeUnit(this);
            }
            cell.addUnit(this);
            // First placement: with no current cell there is nothing to walk out of, so the unit
            // goes straight to the walk-in of state 2.
            if (this.cell == null) {
                this.cell = this.target = cell;
                this.pixelX = this.startX;
                this.pixelY = this.startY;
                this.setState((byte) 2);
            } else {
                // Already in a cell: record the new one as target and walk out of the current
                // cell; completeState then carries the unit through states 3 and 2.
                this.target = cell;
                this.setState((byte) 1);
            }
        }
    }
    
    /**
     * After the base class finishes the move, the unit enters the end animation of state 4, which
     * advance runs until Cell.destroyUnit removes it; only mode-0 units also call Timer.add(1000).
     */
    @Override
    public final void finishMove() {
        super.finishMove();
        this.setState((byte) 4);
        if (this.mode == 0) {
            Timer.add(1000);
        }
    }
    
    /**
     * completeState leaves the state at 0 whenever a finished state leads nowhere else, e.g. an
     * arrival that does not call finishMove.
     */
    public final boolean isIdle() {
        return this.state == 0;
    }
    
    /**
     * Sets the state and prepares its goal; each case must leave pixelX/pixelY and the offsets
     * ready for advance.
     */
    private void setState(byte state) {
        this.state = state;
        switch (state) {
            case 1:
                this.chooseDirection();
                // Walk out: aim five tiles along the chosen direction. Example: at x 7 with a
                // direction whose dx is 1 and dy 0, pixelX becomes 12 and pixelY stays y.
                this.pixelX = this.x + GameWorld.dxForDirection(this.direction) * 5;
                this.pixelY = this.y + GameWorld.dyForDirection(this.direction) * 5;
                this.offsetX = 0;
                this.offsetY = 0;
                break;
            case 2:
                // Walk in: the unit now belongs to its target, and the goal is the start tile.
                this.cell = this.target;
                this.pixelX = this.startX;
                this.pixelY = this.startY;
                this.offsetX = 0;
                this.offsetY = 0;
                this.chooseDirection();
                // The unit is placed five tiles back along the opposite direction, so five tiles
                // of travel end exactly on the start tile. Example: start (10, 4) with an opposite
                // direction of dx -1, dy 0 puts x at 5 and y at 4.
                this.x = this.pixelX + GameWorld.dxForDirection(GameWorld.oppositeDirection(this.direction)) * 5;
                this.y = this.pixelY + GameWorld.dyForDirection(GameWorld.oppositeDirection(this.direction)) * 5;
                break;
            case 3:
                // Grid trip: x,y become the grid square of the cell being left and the offsets its
                // anchor (75 added to y); only the y goal moves, to 100, so the first leg runs to
                // the square's edge along y. The cell is cleared for the trip.
                this.x = this.cell.gridX;
                this.y = this.cell.gridY;
                this.offsetX = this.cell.anchorX;
                this.offsetY = this.cell.anchorY + 75;
                this.pixelX = this.offsetX;
                this.pixelY = 100;
                this.cell = null;
                // All four are truncated to multiples of 4 because advance moves 4 per tick and
                // tests for equality, so an unaligned goal would never be met. Example: anchorX 37
                // gives 36; anchorY 10 gives 85, then 84.
                this.offsetX = this.offsetX / 4 << 2;
                this.offsetY = this.offsetY / 4 << 2;
                this.pixelX = this.pixelX / 4 << 2;
                this.pixelY = this.pixelY / 4 << 2;
                break;
            case 4:
                this.direction = 0;
                break;
        }
    }
    
    /**
     * Only states 1 and 2 choose a direction; other states keep the current one. Both compare a
     * position with cell.diagonal, so cell must be set.
     */
    private void chooseDirection() {
        switch (this.state) {
            case 1:
                // Tiles with x + y below diagonal get direction 3, the rest 2. Example: diagonal
                // 20, x 8, y 5: 8 < 15, so 3.
                if (this.x < this.cell.diagonal - this.y) {
                    this.direction = 3;
                } else {
                    this.direction = 2;
                }
                break;
            case 2:
                // Uses the start tile just copied into pixelX, together with startY: 1 below the
                // diagonal, 0 otherwise.
                if (this.pixelX < this.cell.diagonal - this.startY) {
                    this.direction = 1;
                } else {
                    this.direction = 0;
                }
                break;
        }
    }
    
    /**
     * Called once per tick; moves the current state one step and calls completeState when its goal
     * is met. State 0 does nothing.
     */
    public final void advance() {
        switch (this.state) {
            case 1:
            case 2:
                // Each 11 counts carry into a whole tile in either sign, keeping the offsets in
                // 0..10. With a per-tick delta of 1, five tiles take 55 ticks.
                this.offsetX += GameWorld.dxForDirection(this.direction);
                this.offsetY += GameWorld.dyForDirection(this.direction);
                if (this.offsetX >= 11) {
                    this.offsetX -= 11;
                    ++this.x;
                }
                if (this.offsetX < 0) {
                    this.offsetX += 11;
                    --this.x;
                }
                if (this.offsetY >= 11) {
                    this.offsetY -= 11;
                    ++this.y;
                }
                if (this.offsetY < 0) {
                    this.offsetY += 11;
                    --this.y;
                }
                // Walking out ends as soon as the goal tile is reached, mid-tile; walking in must
                // also end with both offsets back at 0, exactly on the start tile.
                if (this.x != this.pixelX || this.y != this.pixelY || (this.state != 1 && (this.offsetX != 0 || this.offsetY != 0))) {
                    break;
                }
                this.completeState(this.state);
                break;
            // The unit crosses grid squares one axis at a time: when the offsets meet the goal a
            // new goal is picked, then one offset steps 4 toward it.
            case 3:
                if (this.offsetX == this.pixelX && this.offsetY == this.pixelY) {
                    // Offset 100 in one square is the same point as -100 in the next, so reaching
                    // 100 away from the target carries on. Example: x 2, offsetX 100, target gridX
                    // 4 gives x 3, offsetX -100.
                    if (this.x != this.target.gridX || this.y != this.target.gridY) {
                        if (this.offsetX == 100) {
                            this.offsetX = -100;
                            this.pixelX = -100;
                            ++this.x;
                        }
                        if (this.offsetY == 100) {
                            this.offsetY = -100;
                            this.pixelY = -100;
                            ++this.y;
                        }
                    }
                    // A carry past the target square is undone: -100 in square target+1 becomes
                    // 100 in the target square.
                    if (this.x == this.target.gridX + 1 && this.offsetX == -100) {
                        this.offsetX = 100;
                        this.pixelX = 100;
                        --this.x;
                    }
                    if (this.y == this.target.gridY + 1 && this.offsetY == -100) {
                        this.offsetY = 100;
                        this.pixelY = 100;
                        --this.y;
                    }
                    // In the target square, from the -100 edge in y the unit first crosses to 100;
                    // otherwise it aims at the target's anchor, rounded as in setState(3), and
                    // completes once there.
                    if (this.x == this.target.gridX && this.y == this.target.gridY) {
                        if (this.offsetY == -100) {
                            this.pixelY = 100;
                        } else {
                            this.pixelX = this.target.anchorX / 4 << 2;
                            this.pixelY = (this.target.anchorY + 75) / 4 << 2;
                            if (this.offsetX == this.pixelX && this.offsetY == this.pixelY) {
                                this.completeState(this.state);
                                break;
                            }
                        }
                    } else if (this.offsetX != -100) {
                        // Away from the -100 edge, head for the x edge facing the target: 100 if
                        // target gridX is larger, else -100.
                        this.pixelX = (this.target.gridX > this.x) ? 100 : -100;
                    } else if (this.x < this.target.gridX) {
                        // At the -100 edge with a larger target x, cross the whole square: 200
                        // units, 50 ticks.
                        this.pixelX = 100;
                    } else if (this.x > this.target.gridX) {
                        // For a smaller target x, the -100 edge is re-expressed as 100 in square
                        // x-1 and the far edge -100 becomes the goal; y is handled the same way
                        // only once x matches.
                        --this.x;
                        this.offsetX = 100;
                        this.pixelX = -100;
                    } else if (this.y < this.target.gridY) {
                        this.pixelY = 100;
                    } else if (this.y > this.target.gridY) {
                        --this.y;
                        this.offsetY = 100;
                        this.pixelY = -100;
                    }
                }
                // Only one axis moves per tick, x before y; since goals and offsets are multiples
                // of 4 they meet exactly.
                if (this.pixelX < this.offsetX) {
                    this.offsetX -= 4;
                    break;
                }
                if (this.pixelX > this.offsetX) {
                    this.offsetX += 4;
                    break;
                }
                if (this.pixelY < this.offsetY) {
                    this.offsetY -= 4;
                    break;
                }
                if (this.pixelY > this.offsetY) {
                    this.offsetY += 4;
                    break;
                }
                break;
            case 4:
                // The counter stops at one less than Screen.spriteInfo(185, 2), and the unit is
                // then destroyed.
                if (++this.direction >= Screen.spriteInfo(185, 2) - 1) {
                    this.completeState(this.state);
                    break;
                }
                break;
        }
    }
    
    /**
     * State is reset to 0 first, so a state set by the calls below (setState or finishMove)
     * overrides it and the unit stays idle only if none is.
     */
    private void completeState(final int n) {
        this.state = 0;
        switch (n) {
            case 1:
                this.setState((byte) 3);
                break;
            case 2:
                final Cell cell = this.cell;
                final Unit unit = this;
                // Units of kind 0 finish their move when they arrive at a cell that awaits a
                // delivery (awaitingDelivery is 1), and clear it.
                if (unit.kind == 0 && cell.awaitingDelivery == 1) {
                    cell.setAwaitingDelivery((byte) 0);
                    unit.finishMove();
                }
                // Only level 3 adds tutorial rules; it falls through to the default, so
                // Spawner.onUnitArrived runs on every level.
                switch (GameWorld.level) {
                    case 3:
                        // Only a kind-1, mode-2 unit arriving at the cell with index 0 drives the
                        // tutorial, keyed by TutorialManager.step.
                        if (unit.kind == 1 && unit.mode == 2 && GameWorld.indexOf(unit.cell) == 0) {
                            switch (TutorialManager.step) {
                                case 18: {
                                    // Step 18 queues a series of dialogs, adds two tasks, moves to
                                    // step 19 and sets flags 4 and 52; flag 4 changes getFrame for
                                    // mode-0 kind-1 units from 4 to 5 unless flag 5 is set.
                                    final Quest quest = new Quest();
                                    quest.setMessage(TextResources.get(65654), 1, (byte)0, 1, 0, 0);
                                    quest.setIcon(91);
                                    Dialogs.show(quest);
                                    final Quest quest2 = new Quest();
                                    quest2.setMessage(TextResources.get(65655), 1, (byte)0, 1, 0, 0);
                                    quest2.setIcon(89);
                                    Dialogs.show(quest2);
                                    final Quest quest3 = new Quest();
                                    quest3.setMessage(TextResources.get(65656), 1, (byte)0, 1, 0, 0);
                                    quest3.setIcon(91);
                                    Dialogs.show(quest3);
                                    final Quest quest4 = new Quest();
                                    quest4.setMessage(TextResources.get(65657), 1, (byte)0, 1, 0, 0);
                                    quest4.setIcon(89);
                                    Dialogs.show(quest4);
                                    final Quest quest5 = new Quest(16);
                                    quest5.setMessage(TextResources.get(65658), 1, (byte)0, 1, 0, 0);
                                    quest5.setIcon(91);
                                    Dialogs.show(quest5);
                                    final Quest quest6 = new Quest(16);
                                    quest6.setMessage(TextResources.get(65659), 1, (byte)0, 1, 0, 0);
                                    quest6.setIcon(89);
                                    Dialogs.show(quest6);
                                    final Quest quest7 = new Quest(18);
                                    quest7.setMessage(TextResources.get(65660), 1, (byte)0, 1, 0, 0);
                                    quest7.setIcon(93);
                                    Dialogs.show(quest7);
                                    final Quest quest8 = new Quest(18);
                                    quest8.setMessage(TextResources.get(65661), 1, (byte)0, 1, 0, 0);
                                    quest8.setIcon(89);
                                    Dialogs.show(quest8);
                                    final Quest quest9 = new Quest(18);
                                    quest9.setMessage(TextResources.get(65662), 1, (byte)0, 1, 0, 0);
                                    quest9.setIcon(93);
                                    Dialogs.show(quest9);
                                    final Quest quest10 = new Quest(18);
                                    quest10.setMessage(TextResources.get(65663), 1, (byte)0, 1, 0, 0);
                                    quest10.setIcon(89);
                                    Dialogs.show(quest10);
                                    final Quest quest11 = new Quest(18);
                                    quest11.setMessage(TextResources.get(65664), 1, (byte)0, 1, 0, 0);
                                    quest11.setIcon(93);
                                    Dialogs.show(quest11);
                                    final Quest quest12 = new Quest(18);
                                    quest12.setMessage(TextResources.get(65665), 1, (byte)0, 1, 0, 0);
                                    quest12.setIcon(89);
                                    Dialogs.show(quest12);
                                    final Quest quest13 = new Quest(18);
                                    quest13.setMessage(TextResources.get(65666), 1, (byte)0, 1, 0, 0);
                                    quest13.setIcon(93);
                                    Dialogs.show(quest13);
                                    final Quest quest14 = new Quest(18);
                                    quest14.setMessage(TextResources.get(65667), 1, (byte)0, 1, 0, 0);
                                    quest14.setIcon(91);
                                    Dialogs.show(quest14);
                                    final Quest quest15 = new Quest(18);
                                    quest15.setMessage(TextResources.get(65668), 1, (byte)0, 1, 0, 0);
                                    quest15.setIcon(89);
                                    Dialogs.show(quest15);
                                    final Quest quest16 = new Quest(18);
                                    quest16.setMessage(TextResources.get(65669), 1, (byte)0, 1, 0, 0);
                                    quest16.setIcon(93);
                                    Dialogs.show(quest16);
                                    final Quest quest17 = new Quest();
                                    quest17.setMessage(TextResources.get(65670), 1, (byte)0, 1, 0, 0);
                                    quest17.setIcon(91);
                                    Dialogs.show(quest17);
                                    quest17.delay = 10;
                                    final Quest quest18 = new Quest();
                                    quest18.setMessage(TextResources.get(65671), 1, (byte)0, 1, 0, 0);
                                    quest18.setIcon(89);
                                    Dialogs.show(quest18);
                                    quest18.delay = 20;
                                    final Task task = new Task(4096, 11, 65557, 4, null);
                                    TutorialManager.mainItems.addElement(task);
                                    final Task task2 = new Task(28672, 10, 65575, 1, new Integer(1));
                                    TutorialManager.mainItems.addElement(task2);
                                    TutorialManager.step = 19;
                                    Flags.set(4, true);
                                    Flags.set(52, true);
                                    final Quest quest19 = new Quest();
                                    quest19.setMessage(TextResources.get(102), 1, (byte)0, 1, 0, 0);
                                    Dialogs.show(quest19);
                                    break;
                                }
                                case 19: {
                                    // Steps 19 and 22 run the same check: the two dialogs appear
                                    // only while CheatCodes.amount(0) exceeds 1000.
                                    if (CheatCodes.amount(0) > 1000) {
                                        final Quest quest20 = new Quest();
                                        quest20.setMessage(TextResources.get(65672), 1, (byte)0, 1, 0, 0);
                                        quest20.setIcon(93);
                                        Dialogs.show(quest20);
                                        final Quest quest21 = new Quest(32);
                                        quest21.setMessage(TextResources.get(65673), 1, (byte)0, 1, 0, 0);
                                        quest21.setIcon(91);
                                        Dialogs.show(quest21);
                                        break;
                                    }
                                    break;
                                }
                                case 22: {
                                    if (CheatCodes.amount(0) > 1000) {
                                        final Quest quest20 = new Quest();
                                        quest20.setMessage(TextResources.get(65672), 1, (byte)0, 1, 0, 0);
                                        quest20.setIcon(93);
                                        Dialogs.show(quest20);
                                        final Quest quest21 = new Quest(32);
                                        quest21.setMessage(TextResources.get(65673), 1, (byte)0, 1, 0, 0);
                                        quest21.setIcon(91);
                                        Dialogs.show(quest21);
                                        break;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        // On level 3, a kind-1, mode-2 unit reaching the cell with index 3 ends
                        // its journey with the animation of state 4.
                        if (unit.kind == 1 && unit.mode == 2 && GameWorld.indexOf(unit.cell) == 3 && unit != null) {
                            unit.finishMove();
                        }
                        // falls through
                    default: {
                        // Runs for every arrival, after any finishMove above, with the cell just
                        // entered.
                        Spawner.onUnitArrived(this, this.cell);
                        break;
                    }
                }
                break;
            case 3:
                // The grid trip has reached the target square, so the unit walks in to the start
                // tile.
                this.setState((byte) 2);
                break;
            case 4:
                Cell.destroyUnit(this);
                break;
        }
    }
    
    public final int getImageIndex() {
        switch (this.kind) {
            default: {
                return -1;
            }
            case 0: {
                return 176;
            }
            case 1: {
                return 177;
            }
        }
    }
    
    /**
     * Facing offset in steps of 16: direction 3 maps to 0, 0 to 16, 1 to 32, 2 to 48; any other
     * value gives -1.
     */
    public final int getFacingIndex() {
        switch (this.direction) {
            default: {
                return -1;
            }
            case 0: {
                return 16;
            }
            case 1: {
                return 32;
            }
            case 2: {
                return 48;
            }
            case 3: {
                return 0;
            }
        }
    }
    
    /**
     * State 4 draws the end animation frame held in direction; every other state draws the moving
     * image.
     */
    public final void paint(final Graphics graphics, final int screenX, final int screenY) {
        switch (this.state) {
            case 4: {
                Screen.drawSprite(graphics, screenX, screenY, 185, this.direction);
                break;
            }
            default: {
                // vertical bobbing; 205887 is pi in 16.16 fixed point
                int floatSine = MathUtil.sin((((GameWorld.ticks & 0x7FF) * 205887 >> 10) + 205887 * this.x / 5) % 411774);
                floatSine <<= 1;
                // These reduce to dx = 2 * offsetX and dy = offsetY; with offsetX 5 and offsetY 3
                // the sprite moves 16 in x and -2 in y.
                final int dx = this.offsetX * 44 / 2 / 11;
                final int dy = this.offsetY * 22 / 2 / 11;
                Screen.drawSprite(graphics, screenX + dx + (dy << 1), screenY + dy - dx / 2 + floatSine / 65536, this.getImageIndex(), this.getFacingIndex());
                if (this.effect != null) {
                    // The effect is drawn at the plain screen anchor, without offset or bob.
                    this.effect.paint(graphics, screenX, screenY);
                    break;
                }
                break;
            }
        }
    }
    
    public final void paintShadow(final Graphics graphics) {
    }
    
    /**
     * Writes 12 bytes in a fixed order that load reads back; cells are stored by their GameWorld
     * index, and offsets and direction are not stored. writeByte keeps only the low 8 bits, so
     * each value must lie in -128..127 to come back unchanged.
     */
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.kind);
        dataOutputStream.writeByte(this.mode);
        dataOutputStream.writeByte(GameWorld.indexOf(this.target));
        dataOutputStream.writeByte(this.startX);
        dataOutputStream.writeByte(this.startY);
        dataOutputStream.writeByte(GameWorld.indexOf(this.cell));
        dataOutputStream.writeByte(this.x);
        dataOutputStream.writeByte(this.y);
        dataOutputStream.writeByte(this.pixelX);
        dataOutputStream.writeByte(this.pixelY);
        dataOutputStream.writeByte(this.state);
        dataOutputStream.writeByte(this.getModeValue(this.mode));
    }
    
    /**
     * Reads the 12 bytes in save's order; an index of -1 restores a null cell or target, and any
     * other index is looked up with GameWorld.getPlayer.
     */
    public static Unit load(final DataInputStream dataInputStream) throws IOException {
        final Unit unit = new Unit(dataInputStream.readByte());
        unit.mode = dataInputStream.readByte();
        final byte targetIndex = dataInputStream.readByte();
        unit.target = ((targetIndex == -1) ? null : GameWorld.getPlayer(targetIndex));
        unit.startX = dataInputStream.readByte();
        unit.startY = dataInputStream.readByte();
        final byte cellIndex = dataInputStream.readByte();
        unit.cell = ((cellIndex == -1) ? null : GameWorld.getPlayer(cellIndex));
        unit.x = dataInputStream.readByte();
        unit.y = dataInputStream.readByte();
        unit.pixelX = dataInputStream.readByte();
        unit.pixelY = dataInputStream.readByte();
        unit.state = dataInputStream.readByte();
        unit.setModeValue(dataInputStream.readByte(), unit.mode);
        // Direction is not saved, so it is chosen again from the restored position; this happens
        // only in states 1 and 2 and needs the cell restored first.
        unit.chooseDirection();
        return unit;
    }
}
