package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial screen (stage 7, ring entry 68): pages of help text, texts FIRST_PAGE to
 * FIRST_PAGE + PAGES - 1, under the ring entry's own title (text 68).
 * <p>
 * Keys: 3 or 2 the previous page, 4 or 5 the next one, 6 or 7 the next one and on the last page
 * back to the map, 8 back to the map.
 */
public final class Tutorial {
    /**
     * Pages are texts 230 to 237.
     */
    private static final int FIRST_PAGE = 230;
    private static final int PAGES = 8;
    private static final int TITLE = 68;

    private static int page;
    /** The page's text wrapped to the panel, or null until painted. */
    private static String[] lines;

    /**
     * Opens on the first page.
     */
    public static void start() {
        page = 0;
        // Null makes the first paint wrap page 0.
        lines = null;
    }

    /**
     * Leaving the screen: the wrapped text is dropped.
     */
    public static void stop() {
        lines = null;
    }

    public static boolean keyPressed(int key) {
        switch (key) {
        case 2:
        case 3:
            // turnTo ignores a page out of range, so on page 0 this key does nothing but is still
            // consumed.
            turnTo(page - 1);
            return true;
        case 6:
        case 7:
            // Only 6 and 7 leave from the last page; 4 and 5 stay on it.
            if (page == PAGES - 1) {
                HG.changeStage(1);
                return true;
            }
            turnTo(page + 1);
            return true;
        case 4:
        case 5:
            turnTo(page + 1);
            return true;
        case 8:
            HG.changeStage(1);
            return true;
        }
        // Any other key is left to the caller.
        return false;
    }

    /**
     * Commands in stage 7: the screen has no entries that send any, so there is nothing to do.
     */
    public static void handleCommand(int cmd) {
    }

    private static void turnTo(int newPage) {
        // Staying on the same page keeps the wrapped lines; a real change drops them.
        if (newPage >= 0 && newPage < PAGES && newPage != page) {
            page = newPage;
            lines = null;
        }
    }

    public static void paint(Graphics g) {
        Renderer.paintFrame(g, false);

        int titleStyle = 2;
        String title = TextResources.get(TITLE);
        int titleW = Screen.textWidth(title, Screen.font(titleStyle));
        int titlePad = Screen.imageWidth(13);
        int titleY = Screen.imageHeight(13) / 2 + 4;
        // The box is the title's width plus the pad on each side, centred on the screen.
        Screen.drawBox(g, (Screen.width - titleW) / 2 - titlePad, titleY - Screen.imageHeight(13) / 2,
                titleW + titlePad * 2, 13);
        Screen.drawText(g, Screen.width / 2, titleY, title, titleStyle, Graphics.HCENTER | Graphics.VCENTER, 1,
                Screen.color(22), Screen.color(19));

        int margin = 6;
        int pad = Screen.imageWidth(7) + 2;
        int lineH = Screen.fontHeight(1);
        int panelY = titleY + Screen.imageHeight(13) / 2 + margin;
        // room below the panel for the page number and the soft-key labels
        int panelH = Screen.height - panelY - lineH - Screen.imageHeight(121) - 2 * margin;
        int panelW = Screen.width - 2 * margin;
        Screen.drawPanel(g, margin, panelY, panelW, panelH, 7, 60, Screen.color(12));

        if (lines == null) {
            // Wrapped once per page, to the panel's width less the pad on both sides.
            lines = TextResources.wrap(TextResources.get(FIRST_PAGE + page), Screen.font(1), panelW - 2 * pad);
        }
        int y = panelY + pad;
        // Lines that do not fit in the panel are not drawn, and there is no scrolling to them.
        for (int i = 0; i < lines.length && y + lineH <= panelY + panelH - pad; i++) {
            Screen.drawText(g, margin + pad, y, lines[i], 1, Graphics.LEFT | Graphics.TOP, 0, Screen.color(22),
                    Screen.color(23));
            y += lineH;
        }

        // page number with arrows towards the pages there are
        int numberY = panelY + panelH + margin + lineH / 2;
        // Shown 1-based, e.g. "3/8" on page index 2.
        String number = String.valueOf(page + 1) + '/' + PAGES;
        int numberW = Screen.textWidth(number, Screen.font(1));
        Screen.drawText(g, Screen.width / 2, numberY, number, 1, Graphics.HCENTER | Graphics.VCENTER, 1,
                Screen.color(22), Screen.color(23));
        // Each arrow sits half the number's width plus one arrow's width from the centre: a 20 px
        // number with 8 px arrows puts them 18 px out.
        int arrowGap = numberW / 2 + Screen.imageWidth(120);
        if (page > 0) {
            Screen.drawSprite(g, Screen.width / 2 - arrowGap, numberY, 120, 0);
        }
        if (page < PAGES - 1) {
            Screen.drawSprite(g, Screen.width / 2 + arrowGap, numberY, 120, 1);
            // The left label shows only while a next page exists; the right one always shows.
            Icons.drawLeft(g, 121, 1);
        }
        Icons.drawRight(g, 121, 2);
    }

    private Tutorial() {
    }
}
