/*
 * Runs a step-by-step scripted sequence for each level, built on three shared static lists of Task
 * objects. advance() first reacts to any unsatisfied overlay task. When every task in mainItems is
 * satisfied, it clears the finished tasks, shows Quest messages through Dialogs.show, sets Flags,
 * installs the next tasks and moves step forward. handleKey, dispatchEvent and dispatchTick pass
 * input to every task in all three lists, and sendState gathers the tasks into one Quest. save and
 * load write and read step, selectedIndex, the lists and GameWorld.running in one fixed order.
 */
package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds only static members, and the private constructor at the end keeps it from being
 * instantiated, so all callers share one tutorial state.
 */
public final class TutorialManager {
    /**
     * Copied through save and load unchanged; nothing else in this class reads or changes it.
     */
    private static int version;
    /**
     * Position in the script, read by the switches in advance(); level 0 uses 1 to 9, the shared
     * block uses 10 to 14, and levels 2 to 6 use 15 to 17, 18 to 22, 26, 30 and 33. It is public,
     * so other code can jump to a step directly.
     */
    public static int step;
    /**
     * A TextResources id used as the header line in sendState, or -1 for no header; in this class
     * only load and reset assign it.
     */
    private static int selectedIndex = -1;
    /**
     * Tasks that gate progress: advance() moves on only when every element reports isSatisfied(),
     * and an empty list means advance() never moves on.
     */
    public static Vector mainItems = new Vector();
    /**
     * Tasks that are forwarded input and saved like the others but never checked by advance(), so
     * they do not hold back a step; sendState passes true for them.
     */
    public static Vector hudItems = new Vector();
    /**
     * Filled here only by load; advance() checks each element and runs its reaction block once per
     * unsatisfied task.
     */
    private static Vector overlayItems = new Vector();

    /**
     * Runs in two independent phases: a reaction for each unsatisfied overlay task, then, only
     * when mainItems is non-empty and fully satisfied, one step of the script followed by a shared
     * tail (level -1 handling, Scheduler.update, effect 27).
     */
    public static void advance() {
        int i;
        // The block runs once for every unsatisfied overlay task, not once in total, so two
        // unsatisfied overlay tasks call Scheduler.update twice and play effect 29 twice in one
        // call.
        for (i = 0; i < overlayItems.size(); ++i) {
            if (!((Task) overlayItems.elementAt(i)).isSatisfied()) {
                switch (GameWorld.level) {
                case 5:
                    Quest message;
                    (message = new Quest()).displayTime = Integer.MIN_VALUE;
                    Dialogs.show(message);
                    break;
                }

                // Here goToLevel gets false; the completion tail further down passes true for the
                // same level -1 case.
                if (GameWorld.level == -1) {
                    GameWorld.goToLevel(false);
                }

                Scheduler.update();
                Effects.play(29);
            }
        }

        // With no main tasks installed, nothing below runs. After a final step clears mainItems
        // without adding tasks, later calls do nothing here until other code changes step or the
        // list.
        if (mainItems.size() > 0) {
            Task task;
            // Any unsatisfied task returns at once. With tasks A (satisfied) and B (not), the loop
            // reaches B and returns, and step stays as it is.
            for (i = 0; i < mainItems.size(); ++i) {
                if (!(task = (Task) mainItems.elementAt(i)).isSatisfied()) {
                    return;
                }
            }

            // One variable is reused for every Quest built below. Each new Quest replaces the
            // previous one, so a later displayTime assignment applies only to the last message
            // shown.
            Quest message;
            // levels 0 and 1 go on to the shared steps 10-14 below; the other levels skip them
            stepsDone:
            {
                // Chooses the handler by level first and then by step; each step handler finishes
                // with the step it set, and the following advance() call checks the tasks that
                // handler installed.
                switch (GameWorld.level) {
                case 0:
                    switch (step) {
                    // Trace: level 0, step 1, all main tasks done: the stage changes to 1, two
                    // messages are shown, one new main task replaces the old ones, flags 58 and 60
                    // are set and step becomes 2. The shared switch below then finds no case 2 and
                    // does nothing.
                    case 1:
                        HG.changeStage(1);
                        // The finished tasks are removed before the new ones are added; left in
                        // place, the satisfied tasks would stay in the list and be checked
                        // alongside the new task on every later call.
                        mainItems.removeAllElements();
                        (message = new Quest()).setLeftPortrait(GameWorld.getCurrentPlayer().getPortrait(1, 0));
                        message.setMessage(TextResources.get(65585), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(12288, 10, 65571, 0, null);
                        mainItems.addElement(task);
                        step = 2;
                        Flags.set(58, true);
                        Flags.set(60, true);
                        (message = new Quest()).setMessage(Unlocks.getText(76), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 2:
                        mainItems.removeAllElements();
                        (message = new Quest()).setRightPortrait(GameWorld.getCurrentPlayer().getPortrait(1, 0));
                        message.setMessage(TextResources.get(65586), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(4096, 22, 65557, 5, null);
                        mainItems.addElement(task);
                        task = new Task(32768, 273, 65573, 65636, null);
                        // step is only read again by the shared switch below, and it has no case
                        // for 3, so setting step before the second addElement has no effect within
                        // this call.
                        step = 3;
                        mainItems.addElement(task);
                        Flags.set(5, true);
                        (message = new Quest()).setMessage(Unlocks.getText(79), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        Flags.set(49, true);
                        (message = new Quest()).setMessage(TextResources.get(81), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 3:
                        mainItems.removeAllElements();
                        (message = new Quest()).setRightPortrait(GameWorld.getCurrentPlayer().getPortrait(5, 0));
                        message.setMessage(TextResources.get(65587), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(4096, 18, 65557, 8, null);
                        mainItems.addElement(task);
                        task = new Task(32768, 265, 65573, 262244, null);
                        step = 4;
                        mainItems.addElement(task);
                        // Each level-0 step turns on one or more numbered flags before its closing
                        // message. The flags stay set, because nothing in this class clears them.
                        Flags.set(8, true);
                        (message = new Quest()).setMessage(TextResources.get(82), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 4:
                        mainItems.removeAllElements();
                        (message = new Quest()).setRightPortrait(GameWorld.getCurrentPlayer().getPortrait(8, 0));
                        message.setMessage(TextResources.get(65588), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(32768, 267, 65565, 20, null);
                        step = 5;
                        mainItems.addElement(task);
                        Flags.set(55, true);
                        (message = new Quest()).setMessage(TextResources.get(85), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 5:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65589), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(4096, 15, 65557, 9, null);
                        mainItems.addElement(task);
                        task = new Task(32768, 270, 65573, 327780, null);
                        step = 6;
                        mainItems.addElement(task);
                        Flags.set(9, true);
                        Flags.set(48, true);
                        break;
                    case 6:
                        mainItems.removeAllElements();
                        (message = new Quest()).setRightPortrait(GameWorld.getCurrentPlayer().getPortrait(9, 0));
                        message.setMessage(TextResources.get(65590), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest()).setRightPortrait(GameWorld.getCurrentPlayer().getPortrait(1, 0));
                        message.setMessage(TextResources.get(65591), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(4096, 14, 65557, 13, null);
                        mainItems.addElement(task);
                        // Unlike the tasks above, this one receives an Integer as its last
                        // argument instead of null.
                        task = new Task(20480, 10, 65569, 40, new Integer(1));
                        mainItems.addElement(task);
                        step = 7;
                        Flags.set(13, true);
                        (message = new Quest()).setMessage(TextResources.get(87), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(88), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 7:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65592), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(4096, 19, 65557, 17, null);
                        mainItems.addElement(task);
                        step = 8;
                        Flags.set(17, true);
                        Flags.set(47, true);
                        (message = new Quest()).setMessage(TextResources.get(97), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 8:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65593), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        // This is the only task for step 8's successor; once it is satisfied, step
                        // 9 shows a final message and leaves mainItems empty.
                        task = new Task(24576, 10, 65559, 1, null);
                        step = 9;
                        mainItems.addElement(task);
                        (message = new Quest()).setMessage(TextResources.get(90), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 9:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65594), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        // displayTime is set after post(), so this relies on the queue holding the
                        // same Quest object rather than a copy; the step is not advanced, which
                        // makes this the last step for level 0.
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    }
                    break;
                case 1:
                    break;
                // Level 2 starts at step 15, which suits a script entered by setting step from
                // outside, since no handler in this class sets 15.
                case 2:
                    switch (step) {
                    case 15:
                        mainItems.removeAllElements();
                        // Both lists are cleared because step 15 installs a new set of HUD tasks
                        // as well as main tasks.
                        hudItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65622), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65623), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(16)).setMessage(TextResources.get(65624), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65625), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65626), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65627), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65628), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65629), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65630), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65631), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65632), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(16384, 267, 65572, 2000, null);
                        mainItems.addElement(task);
                        task = new Task(20480, 10, 65569, 100, new Integer(2));
                        mainItems.addElement(task);
                        // Only the two main tasks added here gate step 16; the five HUD tasks
                        // added next are checked by nothing in advance().
                        step = 16;
                        task = new Task(4096, 34, 65557, 3, null);
                        hudItems.addElement(task);
                        task = new Task(4096, 36, 65557, 14, null);
                        hudItems.addElement(task);
                        // This Task form takes a player from GameWorld plus an extra int, and has
                        // a different argument count from the other Task calls.
                        task = new Task(40960, 10, 65568, GameWorld.getPlayer(1), 0, null);
                        hudItems.addElement(task);
                        task = new Task(4096, 24, 65557, 7, null);
                        hudItems.addElement(task);
                        task = new Task(4096, 27, 65557, 18, null);
                        hudItems.addElement(task);
                        Flags.set(14, true);
                        Flags.set(7, true);
                        (message = new Quest()).setMessage(TextResources.get(99), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        break;
                    case 16:
                        mainItems.removeAllElements();
                        hudItems.removeAllElements();
                        // The countdown is started with 2000, the same number passed to the first
                        // main task at step 15.
                        CheatCodes.startCountdown(2000);
                        (message = new Quest()).setMessage(TextResources.get(65633), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest(16)).setMessage(TextResources.get(65634), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(16)).setMessage(TextResources.get(65635), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65636), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65637), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65638), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65639), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(18)).setMessage(TextResources.get(65640), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65641), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65642), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65643), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        task = new Task(32768, 271, 65573, 458852, null);
                        mainItems.addElement(task);
                        // hudItems was just cleared, so this becomes the only HUD task. Step 17
                        // clears only mainItems, so this task stays in hudItems afterwards.
                        task = new Task(4096, 24, 65557, 7, null);
                        hudItems.addElement(task);
                        task = new Task(4096, 35, 65557, 11, null);
                        mainItems.addElement(task);
                        task = new Task(40960, 10, 65568, GameWorld.getPlayer(2), 0, null);
                        mainItems.addElement(task);
                        step = 17;
                        // Player 2 is activated and given a request period here, as step 10
                        // activates player 1.
                        GameWorld.getPlayer(2).active = true;
                        GameWorld.getPlayer(2).setRequestPeriod(182);
                        Flags.set(11, true);
                        break;
                    case 17:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65644), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    }
                    // Levels 2 to 6 leave through this labelled break, skip the shared steps and
                    // go straight to the completion tail.
                    break stepsDone;
                case 3:
                    switch (step) {
                    case 18:
                        mainItems.removeAllElements();
                        (message = new Quest()).setOwner(GameWorld.getPlayer(0));
                        message.setRightPortrait(GameWorld.getPlayer(0).getPortrait(0, 0));
                        Dialogs.show(message);
                        // Step 18 changes neither step nor the task lists beyond clearing
                        // mainItems, so with the list now empty, later advance() calls do nothing
                        // further at level 3.
                        new Unit((byte) 1, (byte) 2).moveTo(GameWorld.getPlayer(0));
                        break;
                    case 19:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65682), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        task = new Task(16384, 270, 65567, 377680, null);
                        mainItems.addElement(task);
                        // Step moves from 19 straight to 22; the case 20 handler has the same body
                        // as case 22.
                        step = 22;
                        task = new Task(16384, 267, 65572, 6000, null);
                        mainItems.addElement(task);
                        break;
                    case 20:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65683), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(93);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65684), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    case 22:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65683), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(93);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65684), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    }
                    break stepsDone;
                case 4:
                    switch (step) {
                    case 26:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65697), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(91);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65698), 1, (byte) 0, 1, 0, 0);
                        Dialogs.show(message);
                        // Like each final step, this clears mainItems and adds nothing, so the
                        // script stops here for this level.
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    }
                    break stepsDone;
                case 5:
                    switch (step) {
                    case 30:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65712), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(92);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65713), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65714), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(92);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65715), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    }
                    break stepsDone;
                case 6:
                    switch (step) {
                    case 33:
                        mainItems.removeAllElements();
                        (message = new Quest()).setMessage(TextResources.get(65732), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(90);
                        Dialogs.show(message);
                        (message = new Quest()).setMessage(TextResources.get(65733), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65734), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65735), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(88);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65736), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(90);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65737), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(88);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65738), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65739), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(92);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65740), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(88);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65741), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65742), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(92);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65743), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(89);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65744), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(94);
                        Dialogs.show(message);
                        (message = new Quest(2)).setMessage(TextResources.get(65745), 1, (byte) 0, 1, 0, 0);
                        message.setIcon(88);
                        Dialogs.show(message);
                        message.displayTime = Integer.MAX_VALUE;
                        break;
                    }
                    break stepsDone;
                // Any other level, including -1, skips both step switches but still reaches the
                // tail, where level -1 calls goToLevel(true).
                default:
                    break stepsDone;
                }

                // This switch reads step again after the level switch. A level-0 handler that set
                // step to a value from 10 to 14 would run that shared step in the same call as
                // well, but the level-0 handlers set only 2 to 9.
                switch (step) {
                case 10:
                    mainItems.removeAllElements();
                    hudItems.removeAllElements();
                    (message = new Quest()).setMessage(TextResources.get(65601), 1, (byte) 0, 1, 0, 0);
                    message.setIcon(91);
                    Dialogs.show(message);
                    task = new Task(4096, 34, 65557, 3, null);
                    mainItems.addElement(task);
                    step = 11;
                    (message = new Quest()).setMessage(TextResources.get(92), 1, (byte) 0, 1, 0, 0);
                    Dialogs.show(message);
                    Flags.set(3, true);
                    Flags.set(2, true);
                    // Player 1 is turned on at the first shared step, before any task refers to it
                    // at step 12.
                    GameWorld.getPlayer(1).active = true;
                    break;
                case 11:
                    mainItems.removeAllElements();
                    (message = new Quest()).setMessage(TextResources.get(93), 1, (byte) 0, 1, 0, 0);
                    Dialogs.show(message);
                    // This Task form also receives an Integer, here 0, as its last argument.
                    task = new Task(28672, 10, 65574, 1, new Integer(0));
                    mainItems.addElement(task);
                    step = 12;
                    Flags.set(53, true);
                    break;
                case 12:
                    mainItems.removeAllElements();
                    (message = new Quest()).setMessage(TextResources.get(65602), 1, (byte) 0, 1, 0, 0);
                    message.setIcon(91);
                    Dialogs.show(message);
                    task = new Task(40960, 10, 65568, GameWorld.getPlayer(1), 0, null);
                    mainItems.addElement(task);
                    step = 13;
                    (message = new Quest()).setMessage(Unlocks.getText(94), 1, (byte) 0, 1, 0, 0);
                    Dialogs.show(message);
                    break;
                case 13:
                    mainItems.removeAllElements();
                    (message = new Quest()).setMessage(TextResources.get(65603), 1, (byte) 0, 1, 0, 0);
                    message.setIcon(91);
                    Dialogs.show(message);
                    task = new Task(16384, 268, 65572, 394216, null);
                    mainItems.addElement(task);
                    step = 14;
                    // The two tasks added to hudItems from here on do not gate step 14; only the
                    // task added to mainItems above does.
                    task = new Task(4096, 20, 65557, 10, null);
                    hudItems.addElement(task);
                    task = new Task(24576, 10, 65559, 2, null);
                    hudItems.addElement(task);
                    Flags.set(10, true);
                    break;
                case 14:
                    mainItems.removeAllElements();
                    (message = new Quest()).setMessage(TextResources.get(65604), 1, (byte) 0, 1, 0, 0);
                    message.setIcon(91);
                    Dialogs.show(message);
                    // Step 14 ends the shared steps and clears mainItems, so the script stops for
                    // levels 0 and 1 here.
                    message.displayTime = Integer.MAX_VALUE;
                    break;
                }
            }

            // Reached after any completed check, including a last step that adds no tasks, so
            // level -1 always calls goToLevel(true) once the main tasks are all satisfied.
            if (GameWorld.level == -1) {
                GameWorld.goToLevel(true);
            }

            // The update and effect 27 run on every completed check, whatever the level and
            // whether or not a step handler matched.
            Scheduler.update();
            Effects.play(27);
            return;
        }
    }

    /**
     * Forwards the key to every task in mainItems, then hudItems, then overlayItems, and after
     * that runs the CheatCodes check.
     */
    public static void handleKey(int key, int action) {
        int index;
        // The loop body is empty and the call sits in the update clause, so each list is walked
        // from its last index down to 0; for size 3 the calls go to 2, 1, 0, and for size 0 the
        // first --index gives -1 and nothing is called.
        for (index = mainItems.size(); --index >= 0; ((Task) mainItems.elementAt(index)).handleKey(key, action)) {
        }

        for (index = hudItems.size(); --index >= 0; ((Task) hudItems.elementAt(index)).handleKey(key, action)) {
        }

        for (index = overlayItems.size(); --index >= 0; ((Task) overlayItems.elementAt(index)).handleKey(key, action)) {
        }

        // Only state 0 is acted on; any other state falls to the empty default.
        switch (CheatCodes.getState(key)) {
        case 0:
            // While time remains for this key nothing happens; the message and mode change below
            // run only when the remaining value is 0 or less.
            if (CheatCodes.getRemaining(key) > 0) {
                return;
            }

            Quest message;
            (message = new Quest()).setMessage(TextResources.get(107 + GameWorld.mode), 1, (byte) 0, 1, 0, 0);
            message.setIcon(91);
            Dialogs.show(message);
            if (++GameWorld.mode > 3) {
                message.displayTime = Integer.MIN_VALUE;
                return;
            }

            // The break is missing here, so execution falls into the empty default and the method
            // ends.
            CheatCodes.resetTimer(1000);
        default:
        }
    }

    /**
     * Passes the notice to each task in all three lists, walking each list backwards in the same
     * pattern as handleKey.
     */
    public static void dispatchEvent(Notice notice) {
        int index;
        for (index = mainItems.size(); --index >= 0; ((Task) mainItems.elementAt(index)).handleEvent(notice)) {
        }

        for (index = hudItems.size(); --index >= 0; ((Task) hudItems.elementAt(index)).handleEvent(notice)) {
        }

        for (index = overlayItems.size(); --index >= 0; ((Task) overlayItems.elementAt(index)).handleEvent(notice)) {
        }

    }

    /**
     * Same backward walk as dispatchEvent, but calls handleTick on each task instead.
     */
    public static void dispatchTick(Notice notice) {
        int index;
        for (index = mainItems.size(); --index >= 0; ((Task) mainItems.elementAt(index)).handleTick(notice)) {
        }

        for (index = hudItems.size(); --index >= 0; ((Task) hudItems.elementAt(index)).handleTick(notice)) {
        }

        for (index = overlayItems.size(); --index >= 0; ((Task) overlayItems.elementAt(index)).handleTick(notice)) {
        }

    }

    /**
     * Clears the three lists and the header index, but leaves step, version and GameWorld.running
     * unchanged, so code that restarts a script must also set step.
     */
    public static void reset() {
        mainItems.removeAllElements();
        hudItems.removeAllElements();
        overlayItems.removeAllElements();
        selectedIndex = -1;
    }

    /**
     * Builds one Quest(16) from the optional header and every task's appended text, in the order
     * main, HUD, overlay, and shows it even when all lists are empty.
     */
    public static void sendState() {
        Quest message = new Quest(16);
        if (selectedIndex != -1) {
            // The header is used only when selectedIndex is not -1. It is placed with a scaled
            // offset of 28 on both axes and passes 2 where the other messages pass 1.
            message.setMessage(TextResources.get(selectedIndex), 2, (byte) 0, 1, Screen.scale(28), Screen.scale(28));
        }

        int index;
        for (index = 0; index < mainItems.size(); ++index) {
            ((Task) mainItems.elementAt(index)).appendTo(message, false);
        }

        for (index = 0; index < hudItems.size(); ++index) {
            ((Task) hudItems.elementAt(index)).appendTo(message, true);
        }

        for (index = 0; index < overlayItems.size(); ++index) {
            ((Task) overlayItems.elementAt(index)).appendTo(message, false);
        }

        Dialogs.show(message);
    }

    /**
     * Writes three ints, then for each list its size followed by each task's own data, then
     * GameWorld.running; load reads the same fields in the same order, so any change here must be
     * made there too.
     */
    public static void save(DataOutputStream stream) throws IOException {
        stream.writeInt(version);
        stream.writeInt(step);
        stream.writeInt(selectedIndex);
        stream.writeInt(mainItems.size());

        int index;
        for (index = 0; index < mainItems.size(); ++index) {
            ((Task) mainItems.elementAt(index)).save(stream);
        }

        stream.writeInt(hudItems.size());

        for (index = 0; index < hudItems.size(); ++index) {
            ((Task) hudItems.elementAt(index)).save(stream);
        }

        // The overlay list is written last of the three, after mainItems and hudItems, matching
        // the order the lists are read back.
        stream.writeInt(overlayItems.size());

        for (index = 0; index < overlayItems.size(); ++index) {
            ((Task) overlayItems.elementAt(index)).save(stream);
        }

        stream.writeBoolean(GameWorld.running);
    }

    /**
     * Reads the fields in the order save wrote them. Tasks are appended to the existing lists
     * rather than replacing them, so the lists should be empty first, as reset leaves them.
     */
    public static void load(DataInputStream stream) throws IOException {
        version = stream.readInt();
        step = stream.readInt();
        selectedIndex = stream.readInt();

        int count;
        // A count of 0 or less adds nothing. Each new Task(stream) must consume exactly the bytes
        // that Task.save wrote, or the following count and GameWorld.running would be read from
        // the wrong position.
        for (count = stream.readInt(); count > 0; --count) {
            mainItems.addElement(new Task(stream));
        }

        for (count = stream.readInt(); count > 0; --count) {
            hudItems.addElement(new Task(stream));
        }

        for (count = stream.readInt(); count > 0; --count) {
            overlayItems.addElement(new Task(stream));
        }

        // Read last because save writes it after the overlay tasks.
        GameWorld.running = stream.readBoolean();
    }

    /**
     * Private, so this class is used only through its static members.
     */
    private TutorialManager() {
    }
}
