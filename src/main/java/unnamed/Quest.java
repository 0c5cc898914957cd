package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of the Dialogs queue: a text box with a portrait, a camera step, or both.
 * <p>
 * A Quest with a target (setTarget, setLeftPortrait, setRightPortrait) scrolls the current
 * town's view to x, y when it is shown (after switching to its owner town, setOwner) and then puts
 * the map cursor on the target's tile. A Quest with text lines stays until fire or a soft key; a
 * Quest without lines is a camera step that completes by itself once the view is there.
 * displayTime Integer.MAX_VALUE marks the level as won and Integer.MIN_VALUE as lost: when such an
 * entry completes, GameWorld.goToLevel(true / false) follows. delay holds the entry back, in
 * simulation steps (90 ms), once it reaches the head of the queue.
 * <p>
 * Styles: 16 is a box in the middle of the screen (the objectives list), 32 a box at the top,
 * the others a box at the bottom; bit 2 puts the portrait on the right.
 */
public class Quest {
    /** Steps to wait at the head of the queue before showing. */
    public int delay;
    /** 0 = until a key; Integer.MAX_VALUE = level won, Integer.MIN_VALUE = level lost. */
    public int displayTime;
    /** The view (viewX, viewY) this entry scrolls to, when it has a target. */
    public int x;
    public int y;

    private int style;
    /**
     * -1 means no portrait.
     */
    private int icon = -1;
    private Cell owner;
    /** True when x, y are a view to scroll to; targetX/Y is then the tile to point the cursor at. */
    boolean hasTarget;
    private int targetX;
    private int targetY;

    /** One String per setMessage call and its format {font, effect, align, w, h}. */
    private Vector texts = new Vector();
    private Vector formats = new Vector();
    /** Wrapped rows (String) with their font and align, for wrapWidth. */
    private Vector rows;
    private Vector rowFormats;
    /**
     * -1 forces a wrap on the next paint.
     */
    private int wrapWidth = -1;
    /** First row shown: a text taller than the box is shown a box at a time. */
    private int firstRow;
    /** Height of the text area of the box last painted. */
    private int boxTextHeight;

    boolean started;
    boolean arrived;

    public Quest() {
        this(0);
    }

    public Quest(int style) {
        this.style = style;
    }

    /**
     * Appends a line: text in font style `font`, drawn with `effect` (0 plain, 1 outlined),
     * aligned by the MIDP anchor `align` (1 centred, 4 left, 8 right), in a block at least h high
     * (the objectives header asks for 28). The box spans the screen, so the block's minimum width
     * w never matters; it is kept with the line.
     */
    public void setMessage(String text, int font, byte effect, int align, int w, int h) {
        texts.addElement(text);
        formats.addElement(new int[] { font, effect, align, w, h });
        // New text invalidates the wrapped rows.
        wrapWidth = -1;
    }

    /**
     * The portrait shown beside the text: sprite 88-94.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Centres the view on the path's tile when shown.
     */
    public void setTarget(Path path) {
        aim(path, Screen.width / 2, Screen.height / 2);
    }

    /**
     * The town to show: the view switches to it when this entry is shown.
     */
    public void setOwner(Cell town) {
        owner = town;
    }

    /**
     * The building the text is about, shown on the left of the screen above the box.
     */
    public void setLeftPortrait(Path path) {
        aim(path, Screen.width / 4, Screen.height / 3);
    }

    /**
     * The building the text is about, shown on the right of the screen above the box.
     */
    public void setRightPortrait(Path path) {
        aim(path, Screen.width * 3 / 4, Screen.height / 3);
    }

    /**
     * Sets x, y to the view that puts the path's tile at screen position (sx, sy).
     */
    private void aim(Path path, int sx, int sy) {
        if (path == null) {
            return;
        }
        targetX = path.getTileX();
        targetY = path.getTileY();
        // Isometric tile-to-pixel mapping: tile (3, 5) gives x = 176 - sx and y = 22 - sy.
        x = (targetX + targetY) * 22 - sx;
        y = targetY * 11 - targetX * 11 - sy;
        hasTarget = true;
    }

    /**
     * Commands that arrive while a dialog is up (from a panel or the loader) leave it as it is:
     * the dialog ends only by its keys or by itself.
     */
    public void onCommand(int cmd) {
    }

    /**
     * Fire (6) and the soft keys (7, 8) turn to the next part of a long text or dismiss the box.
     * Only these: a raw key also sends code 0, so "any key" would dismiss two boxes at once. A
     * camera step ignores keys.
     */
    public boolean handleKey(int key) {
        // A camera step has no text and leaves every key to others.
        if (texts.size() == 0) {
            return false;
        }
        switch (key) {
        case 6:
        case 7:
        case 8:
            // Pages forward while rows remain past the ones shown. Without a painted box
            // (boxTextHeight 0) the key dismisses at once.
            if (rows != null && boxTextHeight > 0 && firstRow + rowsIn(firstRow, boxTextHeight) < rows.size()) {
                firstRow += rowsIn(firstRow, boxTextHeight);
            } else {
                Dialogs.finish(this);
            }
            return true;
        }
        return false;
    }

    /**
     * Shown: switches to the owner town; the scroll to x, y runs in step().
     */
    void start() {
        started = true;
        if (owner != null && owner != GameWorld.getCurrentPlayer()) {
            GameWorld.setCurrentPlayer(owner);
        }
        // Without a target there is nothing to scroll, so the entry has arrived at once.
        arrived = !hasTarget;
    }

    /**
     * One frame while shown: scrolls the view towards x, y (a quarter of the way, at least 2
     * pixels). Returns true when the entry has completed by itself (a camera step that arrived).
     */
    boolean step() {
        if (!arrived) {
            Cell town = GameWorld.getCurrentPlayer();
            town.viewX += approach(x - town.viewX);
            town.viewY += approach(y - town.viewY);
            if (town.viewX == x && town.viewY == y) {
                arrive();
            }
        }
        // An entry with text never completes by itself; only its keys finish it.
        return arrived && texts.size() == 0;
    }

    private static int approach(int d) {
        // A quarter of the distance, but at least 2 pixels, and exactly d once |d| is 2 or less,
        // so the view lands on x, y. d = 40 gives 10, d = 5 gives 2, d = 1 gives 1, d = -3 gives
        // -2.
        int step = d / 4;
        if (step > -2 && step < 2) {
            step = d < -2 ? -2 : (d > 2 ? 2 : d);
        }
        return step;
    }

    /**
     * The view is at x, y: the cursor points at the target.
     */
    void arrive() {
        Cell town = GameWorld.getCurrentPlayer();
        town.viewX = x;
        town.viewY = y;
        arrived = true;
        Map.moveCursor(targetX, targetY);
    }

    /**
     * The box: a panel at the bottom (top for style 32, middle for 16) with the portrait on the
     * left (right with style bit 2) and the wrapped lines beside it; a fire label in the left
     * soft-key slot.
     */
    public void paint(Graphics g) {
        if (texts.size() == 0) {
            return;
        }
        int margin = 4;
        int pad = Screen.imageWidth(7) + 2;
        int boxX = margin;
        int boxW = Screen.width - 2 * margin;
        int iconW = icon >= 0 ? Screen.imageWidth(icon) : 0;
        int iconH = icon >= 0 ? Screen.imageHeight(icon) : 0;
        int textX = boxX + pad;
        // Padding on both sides; a portrait takes its width plus one more pad.
        int textW = boxW - 2 * pad;
        if (iconW > 0) {
            textW -= iconW + pad;
            if ((style & 2) == 0) {
                textX += iconW + pad;
            }
        }
        // Rewraps only when the width has changed.
        wrap(textW);

        int maxH;
        if (style == 16) {
            maxH = Screen.height - 2 * margin;
        } else {
            maxH = Screen.height * 2 / 3;
        }
        int textH = 0;
        // Only rows from firstRow on count, so later pages get a smaller box.
        for (int i = firstRow; i < rows.size(); i++) {
            textH += rowHeight(i);
        }
        // The box is capped at maxH; rows that do not fit go to later pages.
        int boxH = Math.min(Math.max(textH, iconH) + 2 * pad, maxH);
        boxTextHeight = boxH - 2 * pad;

        int boxY;
        if (style == 16) {
            boxY = (Screen.height - boxH) / 2;
        } else if (style == 32) {
            boxY = margin;
        } else {
            // The bottom box sits above the height of image 9, plus the margin.
            boxY = Screen.height - Screen.imageHeight(9) - boxH - margin;
        }
        Screen.drawPanel(g, boxX, boxY, boxW, boxH, 7, 60, Screen.color(12));

        if (icon >= 0) {
            int iconX = (style & 2) == 0 ? boxX + pad : boxX + boxW - pad - iconW;
            Screen.drawSprite(g, iconX, boxY + boxH - pad, icon, 0, Graphics.LEFT | Graphics.BOTTOM);
        }

        int rowY = boxY + pad;
        // At least one row is drawn, even one taller than the box.
        int last = firstRow + rowsIn(firstRow, boxTextHeight);
        for (int i = firstRow; i < last; i++) {
            int[] format = (int[]) rowFormats.elementAt(i);
            int align = format[2];
            int rowX = textX;
            if ((align & Graphics.HCENTER) != 0) {
                rowX = textX + textW / 2;
            } else if ((align & Graphics.RIGHT) != 0) {
                rowX = textX + textW;
            }
            // Only the horizontal anchor bits are kept, and TOP is added, so rowY is each row's
            // top.
            Screen.drawText(g, rowX, rowY, (String) rows.elementAt(i), format[0],
                    (align & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)) | Graphics.TOP, format[1],
                    Screen.color(22), Screen.color(23));
            rowY += rowHeight(i);
        }
        Icons.drawLeft(g, 121, 1);
    }

    /**
     * Wraps every line to width; what a line's minimum height h adds goes to its first row.
     */
    private void wrap(int width) {
        if (width == wrapWidth) {
            return;
        }
        wrapWidth = width;
        rows = new Vector();
        rowFormats = new Vector();
        for (int i = 0; i < texts.size(); i++) {
            int[] format = (int[]) formats.elementAt(i);
            String[] parts = TextResources.wrap((String) texts.elementAt(i), Screen.font(format[0]), width);
            int lineH = Screen.fontHeight(format[0]);
            for (int j = 0; j < parts.length; j++) {
                rows.addElement(parts[j]);
                // A line with h = 28 and one 16-pixel row gets 12 extra on that row. Two rows (32)
                // already exceed 28 and get none.
                int extra = j == 0 ? Math.max(0, format[4] - parts.length * lineH) : 0;
                rowFormats.addElement(new int[] { format[0], format[1], format[2], lineH + extra });
            }
        }
        // A rewrap can leave fewer rows; paging then starts over.
        if (firstRow >= rows.size()) {
            firstRow = 0;
        }
    }

    private int rowHeight(int i) {
        return ((int[]) rowFormats.elementAt(i))[3];
    }

    /**
     * How many rows from `from` fit in height (at least one).
     */
    private int rowsIn(int from, int height) {
        int n = 0;
        int used = 0;
        for (int i = from; i < rows.size(); i++) {
            used += rowHeight(i);
            // n > 0 lets the first row through even when it alone exceeds height.
            if (used > height && n > 0) {
                break;
            }
            n++;
        }
        return n;
    }
}
