package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/**
 * The info line and the ring-menu backdrops. The line shows the hint (showInfo: the selected
 * ring entry or list item) or, for a while, an announcement (mark: a new notice, showPlayer: the
 * town switched to). The mode is the line's vertical anchor: Graphics.BOTTOM (32) on the ring and
 * list screens, Graphics.TOP on the map.
 */
public final class Cleanup {
    // how long an announcement stays, in HG.frameCounter milliseconds
    private static final int ANNOUNCE_TIME = 3000;

    /**
     * Starts in the map layout, with the line anchored at the top.
     */
    private static byte mode = Graphics.TOP;
    private static String hint;
    private static String announcement;
    private static int announceEnd;

    public static void showInfo(String text) {
        hint = text;
    }

    public static void mark(int textId) {
        announce(TextResources.get(textId));
    }

    /**
     * Announces the town with that id by its name.
     */
    public static void showPlayer(int id) {
        // An id that matches no town announces nothing.
        for (int i = GameWorld.getPlayerCount(); --i >= 0;) {
            Cell cell = GameWorld.getPlayer(i);
            if (cell.id == id) {
                announce(TextResources.get(cell.nameId));
                return;
            }
        }
    }

    public static void setMode(byte value) {
        mode = value;
    }

    /**
     * Back to the map: the line goes to the top and the menu hint is dropped; a running
     * announcement stays.
     */
    public static void cleanup() {
        mode = Graphics.TOP;
        // The announcement is kept, so a notice raised inside a menu still shows out its time on
        // the map.
        hint = null;
    }

    public static void clear() {
        hint = null;
        announcement = null;
    }

    /**
     * A building preview: a box filled with the palette's colours as bands, shifted down by dy.
     */
    public static void drawBackdrop(Graphics g, int[] palette, int dy) {
        int w = Screen.imageWidth(123);
        int h = Screen.imageHeight(123);
        int x = previewX() - w / 2;
        int y = previewY() - h / 2 + dy;
        int n = palette.length;
        for (int i = 0; i < n; ++i) {
            // Band edges come from h * i / n, so rounding never leaves a gap. For h 10 and n 3 the
            // heights are 3, 3 and 4. An empty palette draws nothing.
            int top = h * i / n;
            g.setColor(palette[i]);
            g.fillRect(x, y + top, w, h * (i + 1) / n - top);
        }
    }

    /**
     * The plain ring-menu background: the bottom bar with the hint on it. paintMenu draws no
     * overlay over it, so announcements wait while it shows.
     */
    public static void drawBackground(Graphics g) {
        Screen.drawBar(g, 0, Screen.height, Screen.width, 9);
        drawLine(g, hint);
    }

    /**
     * A building preview: its name in a frame, shifted down by dy.
     */
    public static void drawFrame(Graphics g, String text, int dy) {
        int w = Screen.textWidth(text, Screen.font(1));
        int h = Screen.fontHeight(1);
        // Keeps a name wider than the free corner from starting left of the frame's margin.
        int x = Math.max(Screen.imageWidth(7), previewX() - w / 2);
        int y = previewY() - h / 2 + dy;
        Screen.drawPanel(g, x, y, w, h, 7, 60, Screen.color(12));
        Screen.drawText(g, x + w / 2, y, text, 1, Graphics.TOP | Graphics.HCENTER, 1, Screen.color(22), Screen.color(23));
    }

    /**
     * Draws the running announcement, or else the hint.
     */
    public static void drawOverlay(Graphics g) {
        // The time is compared by difference rather than with <, so a wrap of frameCounter does
        // not end the announcement early.
        if (announcement != null && HG.frameCounter - announceEnd < 0) {
            drawLine(g, announcement);
        } else {
            // An announcement that has run out is dropped, so it can never show again.
            announcement = null;
            drawLine(g, hint);
        }
    }

    private static void announce(String text) {
        announcement = text;
        announceEnd = HG.frameCounter + ANNOUNCE_TIME;
    }

    /**
     * The text, wrapped to the screen, in a frame at the top, or at the bottom above the bar.
     */
    private static void drawLine(Graphics g, String text) {
        if (text == null) {
            return;
        }
        int marginX = Screen.imageWidth(7);
        int marginY = Screen.imageHeight(7);
        // Wraps to leave one frame margin on each side of the screen.
        String[] lines = TextResources.wrap(text, Screen.font(1), Screen.width - (marginX << 1));
        int w = 0;
        for (int i = lines.length; --i >= 0;) {
            w = Math.max(w, Screen.textWidth(lines[i], Screen.font(1)));
        }
        int lineHeight = Screen.fontHeight(1);
        int h = lines.length * lineHeight;
        // At the bottom, the block sits above the bar (image 9) with a margin between them.
        int y = mode == Graphics.BOTTOM ? Screen.height - Screen.imageHeight(9) - marginY - h : marginY;
        Screen.drawPanel(g, (Screen.width - w) / 2, y, w, h, 7, 60, Screen.color(12));
        for (int i = 0; i < lines.length; ++i) {
            Screen.drawText(g, Screen.width / 2, y, lines[i], 1, Graphics.TOP | Graphics.HCENTER, 1, Screen.color(22), Screen.color(23));
            y += lineHeight;
        }
    }

    /**
     * Previews sit in the free corner above and left of the ring, whose centre paintMenu puts at
     * (width / 2, (height - 2 * frame height - bar height) / 2).
     */
    private static int previewX() {
        return (Screen.width - Screen.imageWidth(123)) / 4;
    }

    private static int previewY() {
        return (Screen.height - (Screen.imageHeight(117) << 1) - Screen.imageHeight(9) - Screen.imageHeight(123)) / 4;
    }

    private Cleanup() {
    }
}
