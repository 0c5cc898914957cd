package unnamed;

import game.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A stacked menu or dialog screen made of Widgets. The widgets are stacked vertically inside a
 * frame; only focused widgets take the cursor. Entries that send a command keep it in two arrays
 * parallel to the widget list. Panels 13 (main menu), 14 (options) and 23 (in-game menu) are built
 * here by id; message dialogs come from create().
 */
public final class Panel {

    /** The area of the widget being painted; widgets shrink it in place while they paint. */
    public static int left, top, width, height, textY;

    /** Panel ids this class builds. */
    private static final int MAIN_MENU = 13;
    private static final int OPTIONS = 14;
    private static final int GAME_MENU = 23;

    /** Text ids of the entries (placeholders until the texts exist). */
    private static final int TEXT_CONTINUE = 300;
    private static final int TEXT_OPTIONS = 301;
    private static final int TEXT_SOUND_ON = 302;
    private static final int TEXT_SOUND_OFF = 303;
    private static final int TEXT_EXIT = 305;
    private static final int TEXT_MUSIC = 306;
    private static final int TEXT_EFFECTS = 307;
    /** Headings of options 9..13 are 308..312. */
    private static final int TEXT_OPTION_9 = 308;
    private static final int TEXT_RESUME = 313;
    private static final int TEXT_SAVE_LEAVE = 314;
    private static final int TEXT_LEAVE = 315;

    /** Space around the frame and between two widgets, in pixels. */
    private static final int MARGIN = 4;
    private static final int GAP = 2;

    /** An opaque panel hides the panels and the map below it. */
    public boolean opaque;
    /** 3 = message dialog, popped by HG when a plain command arrives. */
    public int type;
    public int mode;
    /** OK command (left soft key); 0 = none. */
    public int okCommand;
    public int columns;
    /** Back command (right soft key); 0 = 4101 (go back). */
    public int backCommand;
    public int selectedIndex;
    /** Frame sprite. */
    public int frameStyle = 7;
    /** Argument sent with the OK and back commands. */
    public int id;
    /** Width of the widget area. */
    public int contentWidth;

    private Vector items = new Vector();
    /** Command and argument of each widget; command 0 = none. */
    private int[] commands = new int[4];
    /**
     * Both arrays run parallel to items, index for index; add grows them together.
     */
    private int[] args = new int[4];
    /** Id this panel was built as (13, 14, 23), 0 for a panel built by its caller. */
    private int kind;

    /** Frame rectangle, set by layout(). */
    int boxX, boxY, boxWidth, boxHeight;
    /** Sum of the widget heights and the vertical scroll of the widget area. */
    private int contentHeight, scroll;
    /** Set when the widgets must be measured again before the next paint. */
    boolean dirty = true;
    /** Widget being painted (drawLines highlights the selected one). */
    private Widget painting;

    public Panel() {
    }

    /**
     * Build panel id (13 main menu, 14 options, 23 in-game menu).
     */
    public Panel(int id) {
        build(id);
    }

    /**
     * Build a message panel with an OK and a back command and push it. OK sends okCmd with the
     * panel's id as argument. headingId is the text id of a heading line, -1 for none.
     */
    public static Panel create(String text, int okCmd, int cancelCmd, int headingId) {
        Panel p = new Panel();
        p.type = 3;
        p.okCommand = okCmd;
        p.backCommand = cancelCmd;
        if (headingId != -1) {
            p.add(new TextView(TextResources.get(headingId), 1, 2));
        }
        p.add(new TextView(text, 1));
        HG.pushScreen(p);
        return p;
    }

    /**
     * Build a message panel with only a back command and push it.
     */
    public static Panel create(String details) {
        Panel p = new Panel();
        p.type = 3;
        // 4101 is the go-back command.
        p.backCommand = 4101;
        p.add(new TextView(details));
        HG.pushScreen(p);
        return p;
    }

    /**
     * Build panel id on this (empty) panel. The argument is not needed by any panel built here.
     */
    public void init(int id, int arg) {
        build(id);
    }

    /**
     * Rebuild this panel's content as panel id. With resetCursor false the cursor stays on the
     * same entry.
     */
    public void open(int id, boolean resetCursor) {
        // opaque and the two commands are reset because build sets them only for the panels that
        // use them.
        items.removeAllElements();
        opaque = false;
        okCommand = 0;
        backCommand = 0;
        // A kept selectedIndex may point past the rebuilt list; layout then moves it to the first
        // focused widget.
        if (resetCursor) {
            selectedIndex = 0;
        }
        build(id);
    }

    /**
     * A command sent to the top panel: a panel id opens that panel (the panel's own id rebuilds
     * it), anything else is run by HG.
     */
    public void onCommand(int cmd, int param, boolean activate) {
        // A command equal to this panel's own kind rebuilds it in place and keeps the cursor, e.g.
        // 14 sent to the options panel.
        if (kind != 0 && cmd == kind) {
            open(cmd, false);
        } else if (cmd == MAIN_MENU || cmd == OPTIONS) {
            // Otherwise the main menu and the options open on top as new panels.
            HG.pushScreen(new Panel(cmd));
        } else {
            HG.handleCommand(cmd, param);
        }
    }

    private void build(int id) {
        kind = id;
        switch (id) {
            case MAIN_MENU: {
                // every level reached so far, then the level -1 game
                for (int n = 0; n <= SavedState.savedLevel; ++n) {
                    addEntry(TextResources.get(65558) + ' ' + (n + 1), 21, n);
                }
                addEntry(TextResources.get(262), 21, -1);
                // Records 2 and 3 are the saved games, so each Continue entry shows only when its
                // save exists.
                if (MathUtil.exists(2)) {
                    addEntry(TextResources.get(TEXT_CONTINUE), 0x2004, 2);
                }
                if (MathUtil.exists(3)) {
                    addEntry(TextResources.get(TEXT_CONTINUE) + ' ' + TextResources.get(262), 0x2004, 3);
                }
                addEntry(TextResources.get(TEXT_OPTIONS), 0x4000 | OPTIONS, 0);
                // Sound is off when option 0 is set or both volumes are 0 (commands 41 and 42).
                if (HG.getOption(0) != 0 || (HG.getOption(4) == 0 && HG.getOption(5) == 0)) {
                    addEntry(TextResources.get(TEXT_SOUND_ON), 41, 0);
                } else {
                    addEntry(TextResources.get(TEXT_SOUND_OFF), 42, 0);
                }
                addEntry(TextResources.get(TEXT_EXIT), 4100, 0);
                // Back from the main menu also sends the exit command.
                backCommand = 4100;
                break;
            }
            case OPTIONS: {
                add(new TextView(TEXT_MUSIC, 1, 1));
                // Options 4 and 5 are the two volumes the main menu's sound entry tests.
                add(new SliderGauge((byte) 4, 0, 100, 10, 0));
                add(new TextView(TEXT_EFFECTS, 1, 1));
                add(new SliderGauge((byte) 5, 0, 100, 10, 0));
                // options 9..13 take the values 0..2 (SliderGauge's labels)
                for (int k = 9; k <= 13; ++k) {
                    // The heading of option k is text 308 + k - 9, e.g. option 11 has 310.
                    add(new TextView(TEXT_OPTION_9 + k - 9, 1, 1));
                    add(new SliderGauge((byte) k, 0, 2, 1, 0, -1, -1));
                }
                okCommand = 4099;
                backCommand = 4101;
                // An opaque panel hides what is below, and layout places it below the top bar.
                opaque = true;
                break;
            }
            case GAME_MENU: {
                addEntry(TextResources.get(TEXT_RESUME), 4101, 0);
                if (Flags.isEnabled(58)) {
                    addEntry(TextResources.get(67), 11, 0);
                }
                addEntry(TextResources.get(TEXT_OPTIONS), 0x4000 | OPTIONS, 0);
                addEntry(TextResources.get(TEXT_SAVE_LEAVE), 24, 0);
                addEntry(TextResources.get(TEXT_LEAVE), 23, 0);
                backCommand = 4101;
                break;
            }
        }
        dirty = true;
    }

    /**
     * Add a selectable text entry that sends cmd with arg.
     */
    private void addEntry(String label, int cmd, int arg) {
        TextView entry = new TextView(label, 1);
        entry.focused = true;
        add(entry);
        // add has just appended and zeroed this slot, so size - 1 is this entry's index.
        commands[items.size() - 1] = cmd;
        args[items.size() - 1] = arg;
    }

    public void add(Widget w) {
        w.setOwner(this);
        int n = items.size();
        // Both arrays double before the write, so index n is always in range; e.g. the fifth
        // widget grows them from 4 to 8.
        if (n == commands.length) {
            int[] c = new int[n * 2];
            int[] a = new int[n * 2];
            System.arraycopy(commands, 0, c, 0, n);
            System.arraycopy(args, 0, a, 0, n);
            commands = c;
            args = a;
        }
        commands[n] = 0;
        args[n] = 0;
        items.addElement(w);
        dirty = true;
    }

    public int getItemCount() {
        return items.size();
    }

    public Widget getItem(int i) {
        return (Widget) items.elementAt(i);
    }

    public Widget getSelected() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return (Widget) items.elementAt(selectedIndex);
        }
        return null;
    }

    /**
     * Pushed: lay out. The options panel snapshots the options.
     */
    public void enter() {
        if (kind == OPTIONS) {
            HG.getOption(0);
            HG.backupOptions();
        }
        layout();
    }

    /**
     * Top again after the panel above was popped: refresh the content.
     */
    public void reenter() {
        if (kind != 0) {
            // A panel of a known kind is rebuilt, so saved games and the sound state changed above
            // show up; the cursor stays.
            open(kind, false);
        }
        dirty = true;
    }

    /**
     * Go back from this panel.
     */
    public void goBack() {
        HG.popScreen();
    }

    /**
     * Run widget i: its own action, else its command, else the panel's OK command.
     */
    public void select(int i) {
        if (i >= 0 && i < items.size()) {
            // A widget that handles the selection itself stops the command and OK from running.
            if (((Widget) items.elementAt(i)).onSelect()) {
                return;
            }
            // An index out of range skips straight to the OK command.
            if (commands[i] != 0) {
                HG.handleCommand(commands[i], args[i]);
                return;
            }
        }
        if (okCommand != 0) {
            // OK always sends the panel's id as its argument.
            HG.handleCommand(okCommand, id);
        }
    }

    public boolean handleKey(int key, boolean repeat, boolean midp) {
        Widget selected = getSelected();
        switch (key) {
            case 2:
                move(-1);
                return true;
            case 5:
                move(1);
                return true;
            case 3:
            case 4:
                if (selected != null) {
                    selected.handleKey(key, repeat);
                    dirty = true;
                    return true;
                }
                return false;
            case 6:
                select(selectedIndex);
                return true;
            case 7:
                // Key 7 goes to the widget first; only when it is not handled does it run OK or,
                // with no OK command, the selected entry.
                if (selected != null && selected.handleKey(7, repeat)) {
                    return true;
                }
                if (okCommand != 0) {
                    HG.handleCommand(okCommand, id);
                } else {
                    select(selectedIndex);
                }
                return true;
            case 8:
                // With no back command set, back sends 4101.
                HG.handleCommand(backCommand != 0 ? backCommand : 4101, id);
                return true;
        }
        return false;
    }

    /**
     * Move the cursor to the next focused widget in direction dir (wrapping), or scroll by a line
     * when no widget takes the cursor.
     */
    private void move(int dir) {
        int n = items.size();
        int start = selectedIndex;
        if (start < 0 || start >= n) {
            // With no valid cursor the search starts one step outside, so the first step lands on
            // 0 (down) or n - 1 (up).
            start = dir > 0 ? -1 : n;
        }
        // Each widget is tried at most once, the current one last.
        for (int step = 1; step <= n; ++step) {
            // Adding n before the second % keeps the index non-negative; e.g. start 0, dir -1 and
            // n 5 give 4.
            int i = ((start + dir * step) % n + n) % n;
            Widget w = (Widget) items.elementAt(i);
            if (w.isFocused() && w.isVisible()) {
                selectedIndex = i;
                dirty = true;
                return;
            }
        }
        // With nothing to focus, the content scrolls by one line of font 1; layout keeps scroll
        // within the content.
        scroll += dir * Screen.fontHeight(1);
        dirty = true;
    }

    /**
     * Measure the visible widgets and place the frame: full width, centred between the top bar
     * (opaque panels) and the soft-key row, scrolled to keep the selected widget in view.
     */
    void layout() {
        // dirty is cleared first, so a change made while laying out marks the panel again.
        dirty = false;
        int marginX = Screen.imageWidth(frameStyle);
        int marginY = Screen.imageHeight(frameStyle);
        int areaTop = (opaque ? Screen.imageHeight(10) : 0) + MARGIN;
        // The bottom leaves room for the taller of the two soft-key row images.
        int areaBottom = Screen.height - Math.max(Screen.imageHeight(9), Screen.imageHeight(121)) - MARGIN;
        boxX = MARGIN;
        boxWidth = Screen.width - (MARGIN << 1);
        contentWidth = boxWidth - (marginX << 1);
        PluginBridge.initLayout(this);

        // the cursor goes to the first focused widget when it is not on one
        Widget selected = getSelected();
        if (selected == null || !selected.isFocused() || !selected.isVisible()) {
            // -1 when no visible widget is focused; scroll then keeps its position.
            selectedIndex = -1;
            for (int i = 0; i < items.size(); ++i) {
                Widget w = (Widget) items.elementAt(i);
                if (w.isFocused() && w.isVisible()) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // The selected widget is kept in view together with the unfocused widgets (headings)
        // right above it.
        contentHeight = 0;
        int groupTop = 0;
        int selectedTop = 0;
        int selectedBottom = 0;
        for (int i = 0; i < items.size(); ++i) {
            Widget w = (Widget) items.elementAt(i);
            if (!w.isVisible()) {
                continue;
            }
            w.measure();
            // GAP goes only between widgets, never before the first.
            if (contentHeight > 0) {
                contentHeight += GAP;
            }
            if (i == selectedIndex) {
                // selectedTop is the top of the unfocused widgets just above, so a heading scrolls
                // into view with its entry.
                selectedTop = groupTop;
                selectedBottom = contentHeight + w.getHeight();
            }
            contentHeight += w.getHeight();
            if (w.isFocused()) {
                // After a focused widget the next group begins.
                groupTop = contentHeight + GAP;
            }
        }

        int areaHeight = areaBottom - areaTop;
        // Content taller than the area is capped to it and scrolls.
        boxHeight = Math.min(contentHeight + (marginY << 1), areaHeight);
        boxY = areaTop + (areaHeight - boxHeight) / 2;

        int viewHeight = boxHeight - (marginY << 1);
        if (selectedIndex != -1) {
            // A selection above the view scrolls up to it; one below scrolls just far enough to
            // show its bottom.
            if (selectedTop < scroll) {
                scroll = selectedTop;
            }
            if (selectedBottom > scroll + viewHeight) {
                scroll = selectedBottom - viewHeight;
            }
        }
        // This must come before the check for 0: when the content fits, contentHeight - viewHeight
        // is negative, and the next check makes scroll 0.
        if (scroll > contentHeight - viewHeight) {
            scroll = contentHeight - viewHeight;
        }
        if (scroll < 0) {
            scroll = 0;
        }
    }

    /**
     * Paint the visible widgets inside the frame, each with the static area set to its rectangle.
     */
    void paintItems(Graphics g) {
        int marginY = Screen.imageHeight(frameStyle);
        int viewTop = boxY + marginY;
        int viewHeight = boxHeight - (marginY << 1);
        int x = boxX + Screen.imageWidth(frameStyle);
        int y = viewTop - scroll;

        // The clip cuts widgets scrolled partly out of view at the frame.
        g.setClip(boxX, viewTop, boxWidth, viewHeight);
        for (int i = 0; i < items.size(); ++i) {
            Widget w = (Widget) items.elementAt(i);
            if (!w.isVisible()) {
                continue;
            }
            int h = w.getHeight();
            // Only widgets that overlap the view are painted, but y advances past every visible
            // one.
            if (y + h > viewTop && y < viewTop + viewHeight) {
                left = x;
                top = y;
                width = contentWidth;
                height = h;
                textY = y;
                // painting tells drawLines which widget it is drawing for.
                painting = w;
                w.paint(g);
            }
            y += h + GAP;
        }
        painting = null;
        // The clip is reset to the whole screen, not to what it was before.
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    /**
     * Draw text lines in the static area: align 1 centres, 8 right-aligns, anything else is left;
     * the block is centred vertically. The selected entry is drawn in the active colour.
     */
    public void drawLines(Graphics g, String[] lines, byte style, byte align, byte effect, int color, int outline) {
        int lineHeight = Screen.fontHeight(style);
        int x;
        int anchor;
        // align uses the Graphics bits (HCENTER 1, RIGHT 8); 17, 24 and 20 are HCENTER, RIGHT and
        // LEFT each combined with TOP.
        if ((align & Graphics.HCENTER) != 0) {
            x = left + width / 2;
            anchor = 17;
        } else if ((align & Graphics.RIGHT) != 0) {
            x = left + width;
            anchor = 24;
        } else {
            x = left;
            anchor = 20;
        }
        // Only the focused, active widget being painted is recoloured, overriding the colour and
        // effect passed in.
        if (painting != null && painting.isFocused() && painting.isActive()) {
            color = Screen.color(22);
            effect = 1;
        }
        // A block taller than the area starts at the top and runs past its bottom instead of being
        // centred.
        int y = top + Math.max(0, (height - lines.length * lineHeight) / 2);
        for (int i = 0; i < lines.length; ++i) {
            Screen.drawText(g, x, y, lines[i], style, anchor, effect, color, outline);
            y += lineHeight;
        }
    }
}
