package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The queue of Quests, shown one at a time in the order posted. The queue keeps the posted
 * objects, so a Quest may still be changed after show() (TutorialManager sets displayTime then).
 * <p>
 * The head is shown once its delay has run out; from then on current() returns it, HG sends it
 * keys and commands, and Background stops the world while it is up.
 */
public final class Dialogs {
    /**
     * Entries stay in posted order, and element 0 is the head.
     */
    private static Vector queue = new Vector();
    /** ms counted towards the head's next delay step. */
    private static int waited;

    /**
     * Appends the entry.
     */
    public static void show(Quest quest) {
        queue.addElement(quest);
    }

    /**
     * The entry being shown, or null (empty queue, or the head still waiting its delay).
     */
    public static Quest current() {
        if (queue.size() == 0) {
            return null;
        }
        Quest head = (Quest) queue.firstElement();
        return head.started ? head : null;
    }

    /**
     * Drops every entry (a new game, or the level is left).
     */
    public static void clear() {
        queue.removeAllElements();
        waited = 0;
    }

    /**
     * One 30 ms frame: counts the head's delay down (a step per 90 ms), shows it, and moves its
     * view; an entry that completes by itself (camera step, Transition) is finished.
     */
    public static void update() {
        if (queue.size() == 0) {
            return;
        }
        Quest head = (Quest) queue.firstElement();
        if (!head.started) {
            if (head.delay > 0) {
                // Each call stands for 30 ms, so one delay step takes three frames. A delay of 5
                // therefore waits 15 frames, or 450 ms.
                waited += 30;
                if (waited >= 90) {
                    waited -= 90;
                    head.delay--;
                }
                // The head starts on the frame after its delay reaches 0, never on the frame that
                // counts it down.
                return;
            }
            // The next head counts its delay from nothing, not from leftover ms.
            waited = 0;
            head.start();
        }
        if (head.step()) {
            finish(head);
        }
    }

    /**
     * Paints the entry being shown.
     */
    public static void paint(Graphics g) {
        Quest head = current();
        if (head != null) {
            head.paint(g);
        }
    }

    /**
     * Ends an entry: it leaves the queue with its view move completed; a won or lost level then
     * goes on (GameWorld.goToLevel clears the queue).
     */
    static void finish(Quest quest) {
        queue.removeElement(quest);
        // An entry dropped before it started never gets its view move.
        if (quest.started && !quest.arrived) {
            quest.arrive();
        }
        // A displayTime of Integer.MAX_VALUE marks a won level and Integer.MIN_VALUE a lost one.
        // The entry leaves the queue first either way.
        if (quest.displayTime == Integer.MAX_VALUE) {
            GameWorld.goToLevel(true);
        } else if (quest.displayTime == Integer.MIN_VALUE) {
            GameWorld.goToLevel(false);
        }
    }

    private Dialogs() {
    }
}
