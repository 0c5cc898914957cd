package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/**
 * Updates and paints the current stage when no opaque panel covers the screen (HG state 0, and
 * under translucent panels).
 * <p>
 * Stages: -1/0 (or no level loaded) the title background, and the main menu is opened when no
 * panel is up; 1, 4, 5, 6 the map with its cursor, HUD, notice icons and info line; 3 the map
 * under the ring menu; 7 the tutorial screen; 9 and 10 the trade screens; 11 the map under the
 * cargo slider. The dialog being shown is painted over every stage with a level.
 */
public final class Background {

    /**
     * One frame: the world runs in its stages unless a dialog is being shown, and the dialogs
     * advance; both wait while the tutorial screen is up.
     */
    public static void update() {
        int stage = HG.getStage();
        // Title stage with no panel up: command 13 opens the main menu, and nothing else runs this
        // frame.
        if (stage <= 0 && !HG.hasScreen()) {
            HG.sendCommand(13);
            return;
        }
        if (!hasLevel()) {
            return;
        }
        switch (stage) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 9:
        case 10:
        case 11:
            // A dialog pauses the world, but the dialogs themselves still advance below.
            if (Dialogs.current() == null) {
                GameWorld.updateWorld();
            }
            break;
        case 7:
            // the tutorial screen keeps its keys: nothing runs and no dialog comes up
            return;
        }
        // the step may have ended the level (GameWorld.goToLevel drops the towns)
        if (hasLevel()) {
            Dialogs.update();
        }
    }

    public static void paint(Graphics g) {
        int stage = HG.getStage();
        // The title background also covers a stage above 0 while no level is loaded.
        if (stage <= 0 || !hasLevel()) {
            Renderer.paintFrame(g, false);
            return;
        }
        switch (stage) {
        case 3:
            GameWorld.paint(g);
            LevelMenu.paintMenu(g, Popups.progress(), Popups.total());
            break;
        case 7:
            Tutorial.paint(g);
            break;
        case 9:
            LevelMenu.paintLevelList(g);
            break;
        case 10:
            LevelMenu.paintLevelDetail(g);
            break;
        case 11:
            GameWorld.paint(g);
            LevelMenu.paintSlider(g);
            break;
        default:
            GameWorld.paint(g);
            Map.updateCursor();
            if (Map.listener != null) {
                // the building being placed, on the cursor's tile
                ((Actor) Map.listener).paint(g, Map.cursorX, Map.cursorY);
            }
            // Drawn after the building being placed, so the cursor stays on top of it.
            Screen.drawSprite(g, Map.cursorX, Map.cursorY, 95, 16405);
            MenuManager.paintHud(g);
            // a dialog uses the soft-key slots itself
            if (Dialogs.current() == null) {
                MenuManager.paintMenus(g);
            }
            Cleanup.drawOverlay(g);
            break;
        }
        // Over every stage with a level, the tutorial and trade screens included.
        Dialogs.paint(g);
    }

    private static boolean hasLevel() {
        // Both are needed: players may exist before a current player is set.
        return GameWorld.hasPlayers() && GameWorld.getCurrentPlayer() != null;
    }

    private Background() {
    }
}
