package unnamed;

import game.HG;

import java.util.Vector;

/**
 * One notice category of MenuManager. Types 5 and 6 collect the homes they are about (5: a home
 * lacks the buildings for its next class, 6: no material for a new home); types 7, 9, 10 and 11
 * are alerts about the whole town (7 a resource runs short, 9 citizens leave, 10 a class could
 * take a higher target, 11 money runs low) and hold no notices. Type 1 is silent; 4 is gated by
 * the trade switch and 8 is only marked done.
 */
public final class MenuItem {
    // per type: icon frame of sprite 118, text id, details text id (-1 none); types 1 and 4..11
    private static final int[] ICONS = { 0, 1, 0, 0, 4, 5, 6, 7, 8, 9, 10, 11 };
    /**
     * All three tables are indexed by type, so a type above 11 throws in the constructor.
     */
    private static final int[] TEXTS = { -1, 137, -1, -1, 140, 141, 142, 143, 144, 145, 146, 147 };
    private static final int[] DETAILS = { -1, -1, -1, -1, 160, 161, 162, 163, 164, 165, 166, 167 };

    public byte type;
    // null for the alert types, which are pushed without a notice
    public Vector notices;
    // set by MenuManager.markDone when the day's check starts, cleared again by push
    public boolean done;
    public int icon;
    public int textId;
    public String details;

    public MenuItem(byte type) {
        this.type = type;
        icon = ICONS[type];
        textId = TEXTS[type];
        // The details text is fetched once, here.
        if (DETAILS[type] != -1) {
            details = TextResources.get(DETAILS[type]);
        }
        switch (type) {
        case 7:
        case 9:
        case 10:
        case 11:
            break;
        default:
            // The alert types keep notices null, so addNotice is only for the other types.
            notices = new Vector();
            break;
        }
    }

    public void addNotice(Notice n) {
        // A null notice is ignored.
        if (n != null) {
            notices.addElement(n);
        }
    }

    public void removeNotice(Notice n) {
        if (notices != null) {
            notices.removeElement(n);
        }
    }

    /**
     * A category with notices is empty once they are gone; an alert once a daily check ended
     * without pushing it again (it is still done).
     */
    public boolean isEmpty() {
        if (notices != null) {
            return notices.size() == 0;
        }
        // An alert has no list, so done stands for empty.
        return done;
    }

    /**
     * A category about buildings goes back to the map and focuses on its first building in a
     * revealed town (the next one on the next call); the others return false so MenuManager lists
     * them. The computer's homes are noticed too, but the view never goes to a town the player
     * has not found.
     */
    public boolean open() {
        if (notices == null) {
            return false;
        }
        for (int i = 0; i < notices.size(); i++) {
            Object notice = notices.elementAt(i);
            // Units, and buildings of towns not yet revealed, are skipped but stay in the list.
            if (!(notice instanceof Path) || !((Path) notice).cell.revealed) {
                continue;
            }
            Path path = (Path) notice;
            // The building found moves to the end, so the next call focuses the next revealed
            // building in turn.
            notices.removeElementAt(i);
            notices.addElement(path);
            // The map comes back only while a screen is up.
            if (HG.hasScreen()) {
                HG.changeStage(1);
            }
            // The town is switched first because focusOn works on the current town's map and view.
            if (path.cell != GameWorld.getCurrentPlayer()) {
                GameWorld.setCurrentPlayer(path.cell);
                Cleanup.showPlayer(path.cell.id);
            }
            Map.focusOn(path);
            return true;
        }
        // With no revealed building the list order is left as it was.
        return false;
    }
}
