/*
 * Forwards layout, key, paint and hide calls to one plugin instance held in a static field, each
 * guarded by a null check so nothing happens before loadPlugin succeeds. dispatchKey records
 * whether the plugin consumed a key press. If the plugin's handleAction then declines action 8
 * while that record is set, handleKeyEvent reports the action as handled and clears the record.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bridge to the optional ao plugin, loaded by class name. When the plugin is
 * absent, calls do nothing and queries return false.
 */
public final class PluginBridge {

    private static ao plugin = null;
    private static boolean keyConsumed = false;

    public static boolean isKeyConsumed() {
        if (plugin != null) {
            return keyConsumed;
        }
        return false;
    }

    public static void clearKeyConsumed() {
        keyConsumed = false;
    }

    public static void loadPlugin() {
        try {
            // Any Throwable is swallowed, including a missing class or a failure in init; if init
            // throws, plugin stays set to the new instance.
            Class cls = Class.forName("ao");
            plugin = (ao) cls.newInstance();
            if (plugin == null) {
                return;
            }
            plugin.init();
        } catch (Throwable e) {
            // plugin not present
        }
    }

    public static void initLayout(Panel panel) {
        if (plugin != null) {
            plugin.layout(panel);
        }
    }

    public static void dispatchKey(int keyCode, int type) {
        if (plugin != null) {
            keyConsumed = plugin.keyPressed(keyCode);
        }
    }

    public static void hidePlugin() {
        if (plugin != null) {
            plugin.hide();
        }
    }

    public static void paintPlugin(Graphics g) {
        if (plugin != null) {
            plugin.paint(g);
        }
    }

    public static boolean handleKeyEvent(int action, boolean isDown) {
        if (plugin == null) {
            return false;
        }
        boolean handled = plugin.handleAction(action);
        if (handled || plugin == null) {
            return handled;
        }
        if (action != 8 || !keyConsumed) {
            return handled;
        }
        keyConsumed = false;
        return true;
    }

    /**
     * Always returns false.
     */
    public static boolean isKeyHandled(int action) {
        if (plugin == null) {
            return false;
        }
        return false;
    }
}
