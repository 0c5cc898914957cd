package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen size, sprites, fonts, colours and drawing primitives. No art ships with the game: a
 * sprite is a blank placeholder, drawn as a thin outline of its frame size.
 */
public final class Screen {

    public static int width;
    public static int height;

    /**
     * Sprite table, one row per sprite id the code uses:
     * {id, frame width, frame height, frame count, default anchor, info 3, info 6}.
     * The default anchor is the sprite's hot spot, used by the 4- and 5-argument drawSprite and
     * for the vertical placement of bars. Sprites not listed are 16x16, 1 frame, centred.
     */
    private static final int[][] SPRITES = {
        {7, 4, 4, 1, 3, 1, 0},          // panel frame (corner size = panel margin)
        {8, 4, 4, 1, 3, 1, 0},          // pause box frame
        {9, 16, 20, 1, 33, 1, 0},       // bottom bar, stands on the given y
        {10, 16, 18, 1, 17, 1, 0},      // top bar, hangs from the given y
        {12, 8, 8, 1, 33, 1, 0},        // loading bar
        {13, 8, 24, 1, 3, 1, 0},        // title box (width = side padding)
        {15, 8, 16, 1, 3, 1, 0},        // slider marker
        {16, 16, 12, 1, 3, 1, 0},       // slider bar
        {18, 8, 12, 10, 3, 1, 0},       // arrows (frames 8, 9)
        {87, 24, 24, 12, 3, 1, 0},      // class icons, 3 stages per set
        {95, 44, 22, 6, 3, 1, 0},       // map cursor (one tile)
        {96, 6, 9, 10, 3, 1, 0},        // digits
        {97, 60, 20, 1, 20, 1, 0},      // HUD: gold
        {98, 52, 18, 1, 20, 1, 0},      // HUD: income
        {99, 52, 18, 1, 20, 1, 0},      // HUD: income below 0
        {100, 60, 20, 1, 24, 1, 0},     // HUD: score, top right
        {101, 24, 8, 1, 20, 1, 0},      // gauge, empty
        {102, 24, 8, 1, 20, 1, 0},      // gauge, full
        {114, 32, 32, 8, 20, 1, 0},     // resource icons
        {116, 40, 16, 1, 3, 1, 0},      // number box
        {117, 32, 32, 16, 3, 1, 0},     // ring icons
        {118, 24, 24, 16, 3, 1, 0},     // notice icons
        {119, 32, 32, 16, 3, 1, 0},     // ring icons (buildings)
        {120, 16, 16, 2, 3, 1, 0},      // slider end icons
        {121, 40, 16, 8, 3, 1, 0},      // soft-key labels
        {122, 24, 24, 1, 3, 1, 0},      // notice frame
        {123, 36, 36, 1, 3, 1, 0},      // ring frame
        {161, 24, 24, 4, 3, 1, 0},      // drifting alert
        {170, 120, 24, 1, 17, 1, 0},    // list header
        {171, 36, 36, 1, 3, 1, 0},      // highlight around an icon 114
        {172, 10, 36, 1, 3, 1, 0},      // highlight around a gauge frame 173
        {173, 6, 32, 1, 20, 1, 0},      // gauge frame (30 pixel fill inside)
        {174, 12, 12, 1, 3, 1, 0},      // sign by a number
        {175, 12, 12, 1, 3, 1, 0},      // sign by a number
        {176, 24, 32, 16, 33, 1, 0},    // unit
        {177, 24, 32, 16, 33, 1, 0},    // unit
        {185, 32, 32, 8, 33, 1, 0},     // unit finishing animation
    };

    /** Placeholder colours for sprite outlines, picked by sprite id. */
    private static final int[] SPRITE_COLORS = {
        0xFF4040, 0x40FF40, 0x4080FF, 0xFFFF40, 0xFF40FF, 0x40FFFF, 0xFF8000, 0xC0C0C0
    };

    /** Fixed palette (12 panel fill, 18 label, 19 title outline, 21 inactive, 22 active, 23 outline). */
    private static final int[] PALETTE = {
        0x000000, 0xFFFFFF, 0x808080, 0xC0C0C0, 0xFF0000, 0x00C000, 0x0000FF, 0xFFFF00,
        0x00FFFF, 0xFF00FF, 0x404040, 0x202020, 0x203048, 0x304060, 0x5070A0, 0x8090B0,
        0x600000, 0x006000, 0xE0E0E0, 0x402000, 0x806020, 0xA0A0A0, 0xFFD040, 0x000000,
        0x00A000, 0xA00000, 0xFFFFC0, 0x102030, 0x605040, 0x90C0FF, 0xFF8080, 0x80FF80
    };

    private static Font small;
    private static Font medium;

    /**
     * This is a linear search by id. It returns null for an unlisted sprite, and every caller then
     * falls back to 16x16, 1 frame and anchor 3.
     */
    private static int[] row(int spr) {
        for (int i = 0; i < SPRITES.length; i++) {
            if (SPRITES[i][0] == spr) {
                return SPRITES[i];
            }
        }
        return null;
    }

    /** Width of one frame. */
    public static int imageWidth(int spr) {
        int[] r = row(spr);
        return r == null ? 16 : r[1];
    }

    /** Height of one frame. */
    public static int imageHeight(int spr) {
        int[] r = row(spr);
        return r == null ? 16 : r[2];
    }

    public static int scale(int px) {
        // Sizes are used one to one. A pixel value comes back unchanged.
        return px;
    }

    /**
     * Field 2 = frame count, 3 = frames a citizen's value runs over, 6 = y offset.
     */
    public static int spriteInfo(int spr, int field) {
        int[] r = row(spr);
        // Field 3 reads column 5 ("info 3") and field 6 reads column 6. Any other field number
        // gives 0.
        switch (field) {
            case 2:
                return r == null ? 1 : r[3];
            case 3:
                return r == null ? 1 : r[5];
            case 6:
                return r == null ? 0 : r[6];
        }
        return 0;
    }

    /** Frame of stage idx (0..2) in icon set `set`. */
    public static int spriteFrame(int set, int idx) {
        // Each set has 3 frames. For example, set 2, stage 1 is frame 7.
        return set * 3 + idx;
    }

    private static int defaultAnchor(int spr) {
        int[] r = row(spr);
        // Anchor 3 is HCENTER | VCENTER, so unlisted sprites are centred on the point.
        return r == null ? 3 : r[4];
    }

    public static void drawSprite(Graphics g, int x, int y, int spr) {
        drawSprite(g, x, y, spr, 0, defaultAnchor(spr));
    }

    public static void drawSprite(Graphics g, int x, int y, int spr, int frame) {
        drawSprite(g, x, y, spr, frame, defaultAnchor(spr));
    }

    /**
     * Draws frame `frame` (low 4 bits; 16 = mirrored) of a sprite at a MIDP anchor. The
     * placeholder is an outline of the frame size; a negative id draws nothing.
     */
    public static void drawSprite(Graphics g, int x, int y, int spr, int frame, int anchor) {
        // The early return also keeps spr % SPRITE_COLORS.length from going negative, which would
        // index out of the array.
        if (spr < 0) {
            return;
        }
        int w = imageWidth(spr);
        int h = imageHeight(spr);
        // HCENTER is checked before RIGHT, as in drawWrappedText. With neither set, x is the left
        // edge.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= h;
        }
        // The outline colour cycles through 8 entries by id. For example, sprite 10 uses index 2.
        g.setColor(SPRITE_COLORS[spr % SPRITE_COLORS.length]);
        // drawRect covers w+1 by h+1 pixels, so subtracting 1 makes the outline exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * A box of size w x h filled with `fill`; the frame sprite's border lies around it, so the
     * frame size is the margin callers leave. The translucency argument (60) is not used.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int frameSpr, int translucency, int fill) {
        int fw = imageWidth(frameSpr);
        int fh = imageHeight(frameSpr);
        g.setColor(fill);
        // The box grows by the frame size on every side. Frame 7 (4x4) turns a 100x40 area into
        // 108x48, drawn from x-4, y-4.
        g.fillRect(x - fw, y - fh, w + fw * 2, h + fh * 2);
        g.setColor(SPRITE_COLORS[frameSpr % SPRITE_COLORS.length]);
        g.drawRect(x - fw, y - fh, w + fw * 2 - 1, h + fh * 2 - 1);
    }

    /** Title box: w wide from x, as tall as the sprite, from yTop down. */
    public static void drawBox(Graphics g, int x, int yTop, int w, int spr) {
        int h = imageHeight(spr);
        g.setColor(color(12));
        g.fillRect(x, yTop, w, h);
        g.setColor(SPRITE_COLORS[spr % SPRITE_COLORS.length]);
        g.drawRect(x, yTop, w - 1, h - 1);
    }

    /**
     * A bar w wide from x; y is placed by the sprite's anchor (centre unless the table says top
     * or bottom).
     */
    public static void drawBar(Graphics g, int x, int anchorY, int w, int spr) {
        int h = imageHeight(spr);
        int anchor = defaultAnchor(spr);
        int y = anchorY;
        // Sprite 9 (anchor 33) has BOTTOM, so y is anchorY - 20. Sprite 10 (anchor 17) has TOP, so
        // y stays anchorY. Every other sprite is centred.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        } else if ((anchor & Graphics.TOP) == 0) {
            y -= h / 2;
        }
        g.setColor(SPRITE_COLORS[spr % SPRITE_COLORS.length]);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawBar(Graphics g, int w, int y, int spr) {
        // This form always starts at x 0.
        drawBar(g, 0, y, w, spr);
    }

    public static void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
    }

    /** Style 2 = medium bold, any other = small plain (system face). */
    public static Font font(int style) {
        if (style == 2) {
            // Fonts are created on first use and kept until reset().
            if (medium == null) {
                medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }
            return medium;
        }
        if (small == null) {
            small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        return small;
    }

    public static int textWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    public static int fontHeight(int style) {
        return font(style).getHeight();
    }

    /**
     * Draws s at a MIDP anchor (VCENTER allowed). Effect 1 adds a 1-pixel outline in `outline`.
     */
    public static void drawText(Graphics g, int x, int y, String s, int style, int anchor, int effect, int color, int outline) {
        Font f = font(style);
        g.setFont(f);
        if ((anchor & Graphics.VCENTER) != 0) {
            // drawString does not take VCENTER
            y -= f.getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        // MIDP drawString rejects an anchor that has a horizontal bit but no vertical one, or the
        // other way round. The missing half defaults to TOP or LEFT.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        // The outline is drawn first, at four 1-pixel offsets, so the main text ends up on top of
        // it.
        if (effect == 1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** The number in the system font (stands in for the digit sprite). */
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int fontSpr) {
        // The number is drawn small plain (style 1) and outlined (effect 1), in colour 1 with
        // outline colour 23.
        drawText(g, x, y, String.valueOf(value), 1, anchor, 1, color(1), color(23));
    }

    public static int color(int idx) {
        // idx must be 0 to 31. Any other value throws.
        return PALETTE[idx];
    }

    /** Colour step/steps of the way from a to b, per channel. */
    public static int blendColor(int a, int b, int step, int steps) {
        int result = 0;
        // Shifts 0, 8 and 16 give blue, green and red. Any bits above red in a or b are dropped.
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = a >> shift & 0xFF;
            int cb = b >> shift & 0xFF;
            // steps must not be 0, and step should stay between 0 and steps so that a channel
            // cannot spill into the next one. For example, 0x000000 to 0xFF0000 at 1/2 gives
            // 0x7F0000.
            result |= (ca + (cb - ca) * step / steps) << shift;
        }
        return result;
    }

    /** Drops the cached fonts. */
    public static void reset() {
        // The next font() call creates the fonts again.
        small = null;
        medium = null;
    }
}
