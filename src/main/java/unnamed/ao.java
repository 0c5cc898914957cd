package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plug-in type loaded by PluginBridge (class "ao"). No plug-in ships with the game.
 */
public abstract class ao {

    public abstract void init();

    public abstract void layout(Panel panel);

    /** Returns true when the plug-in consumed the key. */
    public abstract boolean keyPressed(int keyCode);

    public abstract void hide();

    public abstract void paint(Graphics g);

    /** Returns true when the plug-in handled the action. */
    public abstract boolean handleAction(int action);
}
