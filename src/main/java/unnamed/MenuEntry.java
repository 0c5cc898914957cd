package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of the ring menu: an icon (a frame of a sprite), a hint text and the command it sends
 * to HG with its argument. The command doubles as the entry's kind and the argument as its value
 * (a tile location, a building type or a palette index) for the previews.
 */
public final class MenuEntry {
    private int textId;
    private int spr;
    private int frame;
    private int command;
    private int arg;
    private boolean enabled;

    public MenuEntry(int textId, int spr, int frame, int command, int arg, boolean enabled) {
        this.textId = textId;
        this.spr = spr;
        this.frame = frame;
        this.command = command;
        this.arg = arg;
        this.enabled = enabled;
    }

    public MenuEntry(int textId, int spr, int frame, int command, int arg) {
        // Entries are enabled unless built disabled.
        this(textId, spr, frame, command, arg, true);
    }

    public void activate() {
        // The command runs whether or not the entry is enabled.
        HG.handleCommand(command, arg);
    }

    public int getKind() {
        return command;
    }

    public int getValue() {
        return arg;
    }

    public String getHint() {
        // The hint is looked up again on every call.
        return TextResources.get(textId);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Draws the icon centred on (x, y).
     */
    public void paint(Graphics g, int x, int y) {
        // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER.
        Screen.drawSprite(g, x, y, spr, frame, 3);
    }
}
