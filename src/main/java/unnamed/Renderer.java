package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Panel painting, the full-screen frame, text in the Panel draw area and the default options.
 */
public final class Renderer {

    /** Fill colour of the full-screen frame. */
    private static final int BACKGROUND = 0x000000;

    /**
     * Default option bytes: 0 sound off flag, 1 and 2 switches, 4 music volume, 5 effects volume,
     * 9..13 the option sliders (0..2).
     */
    public static byte[] defaultOptions() {
        // Indexes 3, 6 to 8 and 14 stay 0. The volumes of 50 fit in a signed byte, which tops out
        // at 127.
        byte[] options = new byte[15];
        options[0] = 0;
        options[1] = 1;
        options[2] = 1;
        options[4] = 50;
        options[5] = 50;
        for (int i = 9; i <= 13; ++i) {
            options[i] = 1;
        }
        return options;
    }

    /**
     * Background of an opaque bottom panel.
     */
    public static void paintPanel(Graphics g, Panel p) {
        paintFrame(g, false);
    }

    /**
     * Paint panel p: its frame, then its widgets.
     */
    public static void paintOverlay(Graphics g, Panel p) {
        // Measure before reading the box, so a panel changed since the last frame is not drawn at
        // its old size.
        if (p.dirty) {
            p.layout();
        }
        // The box is drawn before the widgets so that they lie on top of its fill, palette colour
        // 12.
        Screen.drawPanel(g, p.boxX, p.boxY, p.boxWidth, p.boxHeight, p.frameStyle, 60, Screen.color(12));
        p.paintItems(g);
    }

    /**
     * Soft-key labels of the top panel: left = the selected widget's soft key, else OK/select when
     * the panel has one; right = back.
     */
    public static void paintTop(Graphics g, Panel p) {
        Widget selected = p.getSelected();
        int code = selected != null ? selected.getSoftKeyCode() : -1;
        // A code of -1 means the selected widget has no soft key of its own. The panel then falls
        // back to label frame 1.
        if (code != -1) {
            Icons.drawLeft(g, 121, code);
        } else if (selected != null || p.okCommand != 0) {
            Icons.drawLeft(g, 121, 1);
        }
        Icons.drawRight(g, 121, 2);
    }

    /**
     * Once per frame while panels are up: measure the top panel again when it changed.
     */
    public static void update(Panel top) {
        if (top.dirty) {
            top.layout();
        }
    }

    /**
     * A plain command arrived while a panel is up (top may be null after HG popped a message):
     * the panel is measured again, since the command may change what it shows.
     */
    public static void dispatch(Panel top, int cmd, int arg) {
        if (top != null) {
            top.dirty = true;
        }
    }

    /**
     * Full-screen background: fill (unless overlay), top bar (sprite 10) hanging from the top edge,
     * bottom bar (sprite 9) standing on the bottom edge (as MenuManager.paintHud draws it).
     */
    public static void paintFrame(Graphics g, boolean overlay) {
        // An overlay keeps what was drawn under it and adds only the two bars.
        if (!overlay) {
            Screen.fillBackground(g, BACKGROUND);
        }
        Screen.drawBar(g, 0, 0, Screen.width, 10);
        // Sprite 9's anchor 33 includes BOTTOM, so its rectangle ends at the bottom edge. With a
        // height of 20 it starts at Screen.height - 20.
        Screen.drawBar(g, 0, Screen.height, Screen.width, 9);
    }

    /**
     * Text at the centre of the Panel draw area, at height y.
     */
    public static void drawText(Graphics g, String s, int style, int anchor, int effect, int color, int outline, int y) {
        // The x is the middle of the draw area. For example, left 10 and width 200 give 110.
        Screen.drawText(g, Panel.left + Panel.width / 2, y, s, style, anchor, effect, color, outline);
    }

    /**
     * Text wrapped to the Panel width; horizontal place from the anchor (1 centre, 8 right, else
     * left). centred: the block is centred on Panel.textY, else it starts at Panel.top.
     */
    public static void drawWrappedText(Graphics g, String s, int style, int anchor, int effect, int color, int outline, boolean centred) {
        String[] lines = TextResources.wrap(s, Screen.font(style), Panel.width);
        int lineHeight = Screen.fontHeight(style);
        int x;
        int lineAnchor;
        // HCENTER is tested before RIGHT, so an anchor with both bits set counts as centred.
        if ((anchor & Graphics.HCENTER) != 0) {
            x = Panel.left + Panel.width / 2;
            // Each line gets a horizontal bit plus TOP (17, 24 or 20), so y is the top of each
            // line.
            lineAnchor = 17;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x = Panel.left + Panel.width;
            lineAnchor = 24;
        } else {
            x = Panel.left;
            lineAnchor = 20;
        }
        // The multiplication comes before the halving. For example, 3 lines of height 15 with
        // textY 100 start at 100 - 22 = 78.
        int y = centred ? Panel.textY - lines.length * lineHeight / 2 : Panel.top;
        for (int i = 0; i < lines.length; ++i) {
            Screen.drawText(g, x, y, lines[i], style, lineAnchor, effect, color, outline);
            y += lineHeight;
        }
    }

    private Renderer() {
    }
}
