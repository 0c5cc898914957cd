/*
 * Holds the running game as static state and drives it: an array of Cell players, the player being
 * viewed, a tick clock, nine shared meters and per-column statistics. startNewGame or loadState
 * sets this state up, then loadLevel either builds a fresh level from the level number or keeps a
 * restored one, and starts the map. After that, updateWorld is called repeatedly to advance the
 * simulation in 90-tick steps, with a settlement pass each time a new day begins, and paint draws
 * the current view. The settlement adjusts the meters, and recalcStats turns them into the
 * averages, peaks, income and upkeep that the next day reads. leave and goToLevel tear everything
 * down through reset, and saveState and loadState write and read one record in a fixed field
 * order.
 */
package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static and the constructor is private, so there is one world at a time. Any
 * method that touches players needs allocatePlayers or loadState to have run since the last reset,
 * because reset sets the array to null.
 */
public final class GameWorld
{
  /**
   * The value -1 takes its own paths: loadLevel sets every unlock bit and clears extra flags,
   * saveState and loadState use record 3 instead of 2, leave skips SavedState.save, and
   * goToLevel(false) loads instead of replaying a numbered level.
   */
  public static int level;
  /**
   * Null after reset. Indices are addressed directly: levels 4 and 5 reach players[4] in their
   * rank events and level 6 reaches players[3], so those levels need enough entries allocated.
   */
  private static Cell[] players;
  /**
   * Read without a null check by loadLevel, updateWorld and paint. loadState sets it to
   * players[0]; otherwise setCurrentPlayer must run before loadLevel.
   */
  private static Cell currentPlayer;
  /**
   * Raw clock that gains 30 on every updateWorld call; the step loop consumes it 90 at a time by
   * moving tickBase.
   */
  public static int ticks;
  /**
   * Simulation time that gains 90 per substep; day is time / 9000, so 100 substeps make one day.
   */
  public static int time;
  /**
   * The part of ticks already turned into steps. loadState sets it equal to ticks, so a restored
   * game starts with no backlog.
   */
  private static int tickBase;
  /**
   * Counts step-loop passes across calls. When it reads 0, 30, 60 and so on, updateWorld returns
   * right after that pass.
   */
  private static int frameCounter;
  /**
   * Substeps per step-loop pass; loadLevel sets it to 1.
   */
  private static int speed;
  public static int day;
  /**
   * Nine values that the daily update keeps within 0..100. Bit n of a column's Flags.get(col, 2)
   * mask refers to meters[n].
   */
  public static int[] meters;
  /**
   * Per column, the mean of the meters named by that column's own mask, rebuilt by recalcStats.
   */
  public static int[] averages;
  /**
   * Per column, averages plus the mean of the meters named only by the next column's mask. It
   * reaches 200 only when both groups are at 100.
   */
  public static int[] peaks;
  /**
   * Per-column reference value, set to 50 on a fresh level. stageFor and the income formula scale
   * it.
   */
  public static int[] targets;
  public static boolean running;
  /**
   * All 64 bits are set (-1L) for level -1 and cleared for other fresh levels; it is saved and
   * read back as a long.
   */
  public static long unlockBits;
  public static int counter;
  /**
   * Sum of stat(7) over the owned, undamaged paths of controlType 0 players, recomputed by
   * recalcStats and settled against income once a day.
   */
  public static int upkeepCost;
  /**
   * Tax income from controlType 0 players, recomputed by recalcStats alongside upkeepCost.
   */
  public static int income;
  public static byte mode;
  public static int extra;
  /**
   * 0 while no drifting sprite is shown; otherwise -1 or 1, the sign of its sideways movement.
   * paint sets it back to 0 once the sprite is 50 pixels below the screen.
   */
  private static byte alertState = 0;
  /**
   * Sprite x in view coordinates scaled to 130%. paint subtracts the scaled view position, so the
   * sprite moves 13 pixels for every 10 the view scrolls.
   */
  private static int alertX;

  private static int alertY;

  /**
   * Replaces any existing array with count new Cells. A count of 0 gives an empty array:
   * hasPlayers is then true, but every loop over players does nothing.
   */
  public static void allocatePlayers(int count)
  {
    players = new Cell[count];
    int i = count;
    while (--i >= 0)
    {
      players[i] = new Cell();
    }
  }

  /**
   * False after reset until the next allocatePlayers or loadState.
   */
  public static boolean hasPlayers()
  {
    return players != null;
  }

  /**
   * Throws if players is null or the index is outside 0..count-1.
   */
  public static Cell getPlayer(int index)
  {
    return players[index];
  }

  /**
   * Compares references, not contents, scanning from the last index down. Returns -1 when p is
   * absent; with three players and p at index 1 it checks 2, then 1.
   */
  public static int indexOf(Cell p)
  {
    int i = players.length;
    do
    {
      if (--i < 0)
        return -1;
    }
    while (players[i] != p);
    return i;
  }

  public static int getPlayerCount()
  {
    return players.length;
  }

  public static void setCurrentPlayer(Cell p)
  {
    currentPlayer = p;
    Map.resetView();
  }

  public static Cell getCurrentPlayer()
  {
    return currentPlayer;
  }

  /**
   * Clears every subsystem the world uses and drops both player references, so hasPlayers becomes
   * false. System.gc() at the end asks the runtime to reclaim the discarded objects straight away.
   */
  private static void reset()
  {
    players = null;
    currentPlayer = null;
    Cell.getUnits().removeAllElements();
    Dialogs.clear();
    Sequencer.unregisterAll();
    Economy.reset();
    TutorialManager.reset();
    Scheduler.clear();
    MenuManager.reset();
    Cleanup.clear();
    Map.clear();
    System.gc();
  }

  /**
   * Sizes the statistic arrays after the reset: meters always has 9 entries, while averages, peaks
   * and targets follow Flags.count(). A fresh loadLevel creates them again, so these arrays carry
   * into play only for a restored game.
   */
  public static void startNewGame()
  {
    reset();
    CheatCodes.reset();
    Spawner.configure(-1, 0, 0, 0, 5, 0, 0, 0);
    running = true;
    counter = 0;
    meters = new int[9];
    averages = new int[Flags.count()];
    peaks = new int[Flags.count()];
    targets = new int[Flags.count()];
  }

  /**
   * Prepares the map and places the current player's view. Unless players[0] was restored, it
   * builds the level's starting state from level. It then recomputes statistics, activates every
   * player and starts the map. Each player's restored flag is cleared at the end, so a later call
   * on the same players sets the level up afresh.
   */
  public static void loadLevel()
  {
    Cell p = currentPlayer;
    Map.resetView();
    Map.prepare();
    if (currentPlayer.selected == null)
    {
      // With nothing selected, the view starts at the map's start point.
      p.viewX = Map.startX;
      p.viewY = Map.startY;
    }
    else
    {
      // Centres the view on the selected tile through an isometric projection, 22 pixels per tile
      // sum horizontally and 11 per tile difference vertically. For tile (10, 4) on a 240x320
      // screen: viewX = 14*22 - 120 = 188 and viewY = 44 - 110 - 160 = -226.
      p.viewX = ((currentPlayer.selected.getTileX() + currentPlayer.selected.getTileY()) * 22 - Screen.width / 2);
      p.viewY = (currentPlayer.selected.getTileY() * 11 - currentPlayer.selected.getTileX() * 11 - Screen.height / 2);
    }
    speed = 1;
    CheatCodes.prepare();
    CheatCodes.update();
    // A restored game keeps its state; a fresh level is set up here
    if (!players[0].restored)
    {
      Quest q = null;
      Task p2 = null;
      // The clock restarts at zero, so day, and the daily trigger in updateWorld, count from the
      // start of the level.
      time = 0;
      day = 0;
      tickBase = 0;
      ticks = 0;
      meters = new int[9];
      averages = new int[Flags.count()];
      peaks = new int[Flags.count()];
      targets = new int[Flags.count()];
      // Only meter 4 starts at 50; the other eight start at 0.
      meters[4] = 50;
      int i = targets.length;
      while (--i >= 0)
      {
        targets[i] = 50;
      }
      extra = 0;
      if (level == -1)
      {
        unlockBits = -1L;
        Flags.set(58, false);
      }
      else
      {
        unlockBits = 0L;
      }
      mode = 0;
      // Each numbered level sets its own flags, starting resources, opening messages, tasks and
      // tutorial step. Messages are handed to Dialogs.show in the order listed. Any other value,
      // including -1, falls to default and gets none of these.
      switch (level)
      {
      case 0:
        Flags.set(58, false);
        Flags.set(57, false);
        Flags.set(60, false);
        Flags.set(55, false);
        Flags.set(56, false);
        Flags.set(59, false);
        CheatCodes.setResources(new int[] { 65936, 262444, 131372, 600 });
        q = new Quest(18);
        q.setMessage(TextResources.get(65577), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65578), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65579), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65580), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65581), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65582), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65583), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65584), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        p2 = new Task(4096, 28, 65557, 1, null);
        // Level 0 starts the tutorial at step 1 with a single main task.
        TutorialManager.step = 1;
        TutorialManager.mainItems.addElement(p2);
        Flags.set(1, true);
        q = new Quest();
        // The closing message of level 0 is aimed at the current player's tile (0, 0).
        q.setTarget(currentPlayer.tileAt(0, 0));
        q.setMessage(TextResources.get(71), 1, (byte)0, 1, 0, 0);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(Unlocks.getText(72), 1, (byte)0, 1, 0, 0);
        Dialogs.show(q);
        break;
      case 1:
        Flags.set(58, true);
        Flags.set(57, true);
        Flags.set(60, true);
        Flags.set(55, true);
        Flags.set(56, false);
        Flags.set(59, true);
        Flags.set(1, true);
        Flags.set(5, true);
        Flags.set(9, true);
        Flags.set(13, true);
        Flags.set(8, true);
        Flags.set(50, true);
        Flags.set(49, true);
        Flags.set(48, true);
        Flags.set(47, true);
        CheatCodes.setResources(new int[] { 66136, 262444, 1000 });
        q = new Quest(18);
        q.setMessage(TextResources.get(65595), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65596), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65597), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65598), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65599), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65600), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);

        p2 = new Task(24576, 10, 65559, 1, null);
        TutorialManager.mainItems.addElement(p2);
        p2 = new Task(4096, 26, 65557, 6, null);
        TutorialManager.mainItems.addElement(p2);
        p2 = new Task(4096, 22, 65557, 5, null);
        TutorialManager.hudItems.addElement(p2);
        p2 = new Task(4096, 18, 65557, 8, null);
        TutorialManager.hudItems.addElement(p2);
        p2 = new Task(4096, 15, 65557, 9, null);
        TutorialManager.hudItems.addElement(p2);
        p2 = new Task(4096, 14, 65557, 13, null);
        TutorialManager.hudItems.addElement(p2);
        p2 = new Task(4096, 19, 65557, 17, null);
        TutorialManager.hudItems.addElement(p2);
        TutorialManager.step = 10;
        Flags.set(6, true);

        q = new Quest();
        q.setMessage(TextResources.get(91), 1, (byte)0, 1, 0, 0);
        Dialogs.show(q);

        break;
      case 2:
        Flags.set(58, true);
        Flags.set(57, true);
        Flags.set(60, true);
        Flags.set(55, true);
        Flags.set(56, false);
        Flags.set(59, true);
        Flags.set(1, true);
        Flags.set(5, true);
        Flags.set(9, true);
        Flags.set(13, true);
        Flags.set(8, true);
        Flags.set(6, true);
        Flags.set(3, true);
        Flags.set(2, true);
        Flags.set(10, true);
        Flags.set(53, true);
        Flags.set(50, true);
        Flags.set(49, true);
        Flags.set(48, true);
        Flags.set(47, true);
        CheatCodes.setResources(new int[] { 66036, 262444, 1000 });
        q = new Quest(18);
        q.setMessage(TextResources.get(65605), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65606), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65607), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65608), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65609), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65610), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65611), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65612), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65613), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65614), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65615), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65616), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65617), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65618), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65619), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65620), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65621), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        p2 = new Task(24576, 10, 65559, 2, null);
        TutorialManager.step = 15;
        TutorialManager.mainItems.addElement(p2);

        break;
      case 3:
        Flags.set(58, true);
        Flags.set(57, true);
        Flags.set(60, true);
        Flags.set(55, true);
        Flags.set(56, false);
        Flags.set(59, true);
        Flags.set(1, true);
        Flags.set(5, true);
        Flags.set(9, true);
        Flags.set(13, true);
        Flags.set(8, true);
        Flags.set(6, true);
        Flags.set(3, true);
        Flags.set(2, true);
        Flags.set(10, true);
        Flags.set(14, true);
        Flags.set(11, true);
        Flags.set(7, true);
        Flags.set(53, true);
        Flags.set(50, true);
        Flags.set(49, true);
        Flags.set(48, true);
        Flags.set(51, true);
        Flags.set(47, true);
        CheatCodes.setResources(new int[] { 66136, 262444, 1000 });
        q = new Quest(18);
        q.setMessage(TextResources.get(65645), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65646), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65647), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65648), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65649), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65650), 1, (byte)0, 1, 0, 0);
        q.setIcon(90);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65651), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65652), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65653), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        p2 = new Task(16384, 267, 65572, 6000, null);
        TutorialManager.step = 18;
        TutorialManager.mainItems.addElement(p2);

        break;
      case 4:
        Flags.set(58, true);
        Flags.set(57, true);
        Flags.set(60, true);
        Flags.set(55, true);
        Flags.set(56, false);
        Flags.set(59, true);
        Flags.set(1, true);
        Flags.set(5, true);
        Flags.set(9, true);
        Flags.set(13, true);
        Flags.set(8, true);
        Flags.set(6, true);
        Flags.set(3, true);
        Flags.set(2, true);
        Flags.set(10, true);
        Flags.set(14, true);
        Flags.set(11, true);
        Flags.set(7, true);
        Flags.set(12, true);
        Flags.set(15, true);
        Flags.set(16, true);
        Flags.set(53, true);
        Flags.set(52, true);
        Flags.set(51, true);
        Flags.set(50, true);
        Flags.set(49, true);
        Flags.set(48, true);
        Flags.set(47, true);
        CheatCodes.setResources(new int[] { 66136, 262444, 1000 });
        q = new Quest(18);
        q.setMessage(TextResources.get(65685), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65686), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65687), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65688), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65689), 1, (byte)0, 1, 0, 0);
        q.setIcon(88);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65690), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65691), 1, (byte)0, 1, 0, 0);
        Dialogs.show(q);

        q = new Quest();
        q.setMessage(TextResources.get(65692), 1, (byte)0, 1, 0, 0);
        q.setIcon(92);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65693), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65694), 1, (byte)0, 1, 0, 0);
        q.setIcon(92);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65695), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);

        p2 = new Task(16384, 267, 65572, 20000, null);
        TutorialManager.mainItems.addElement(p2);

        TutorialManager.step = 24;

        p2 = new Task(24576, 10, 65559, 5, null);
        TutorialManager.mainItems.addElement(p2);
        // These tasks refer to players[1] and players[2], so level 4 needs at least three players
        // here and five for its later rank events.
        p2 = new Task(24576, 10, 65560, players[1], 1, null);
        TutorialManager.hudItems.addElement(p2);
        p2 = new Task(24576, 10, 65560, players[2], 1, null);
        TutorialManager.hudItems.addElement(p2);

        break;
      case 5:
        Flags.set(58, true);
        Flags.set(57, true);
        Flags.set(60, true);
        Flags.set(55, true);
        Flags.set(56, false);
        Flags.set(59, true);
        Flags.set(1, true);
        Flags.set(5, true);
        Flags.set(9, true);
        Flags.set(13, true);
        Flags.set(8, true);
        Flags.set(6, true);
        Flags.set(3, true);
        Flags.set(2, true);
        Flags.set(10, true);
        Flags.set(14, true);
        Flags.set(11, true);
        Flags.set(7, true);
        Flags.set(12, true);
        Flags.set(15, true);
        Flags.set(16, true);
        Flags.set(4, true);
        Flags.set(53, true);
        Flags.set(52, true);
        Flags.set(50, true);
        Flags.set(49, true);
        Flags.set(48, true);
        Flags.set(51, true);
        Flags.set(47, true);
        CheatCodes.setResources(new int[] { 66536, 262444, 1500 });
        // Level 5 is the only level that reconfigures the spawner at start; the others keep the
        // configuration set by startNewGame until a rank event changes it.
        Spawner.configure(10, 10, 40, 4, 6, 0, 1, 30);
        q = new Quest(18);
        q.setMessage(TextResources.get(65699), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65700), 1, (byte)0, 1, 0, 0);
        q.setIcon(94);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65701), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65702), 1, (byte)0, 1, 0, 0);
        q.setIcon(94);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65703), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65704), 1, (byte)0, 1, 0, 0);
        q.setIcon(94);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65705), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(17);
        q.setMessage(TextResources.get(65706), 1, (byte)0, 1, 0, 0);
        Dialogs.show(q);

        q = new Quest();
        q.setMessage(TextResources.get(65707), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65708), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65709), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        q = new Quest();
        q.setMessage(TextResources.get(65710), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);

        p2 = new Task(16384, 270, 65564, 377680, null);
        TutorialManager.mainItems.addElement(p2);

        TutorialManager.step = 27;

        p2 = new Task(24576, 10, 65559, 2, null);
        TutorialManager.hudItems.addElement(p2);
        // This task refers to players[1], so level 5 needs a second player from the start.
        p2 = new Task(40960, 10, 65568, players[1], 0, null);
        TutorialManager.hudItems.addElement(p2);

        break;
      case 6:
        Flags.set(58, true);
        Flags.set(57, true);
        Flags.set(60, true);
        Flags.set(55, true);
        Flags.set(56, false);
        Flags.set(59, true);
        Flags.set(1, true);
        Flags.set(5, true);
        Flags.set(9, true);
        Flags.set(13, true);
        Flags.set(8, true);
        Flags.set(6, true);
        Flags.set(3, true);
        Flags.set(2, true);
        Flags.set(10, true);
        Flags.set(14, true);
        Flags.set(11, true);
        Flags.set(7, true);
        Flags.set(12, true);
        Flags.set(15, true);
        Flags.set(16, true);
        Flags.set(4, true);
        Flags.set(53, true);
        Flags.set(52, true);
        Flags.set(50, true);
        Flags.set(49, true);
        Flags.set(48, true);
        Flags.set(51, true);
        Flags.set(47, true);
        CheatCodes.setResources(new int[] { 66536, 262444, 131372, 2000 });
        q = new Quest(18);
        q.setMessage(TextResources.get(65716), 1, (byte)0, 1, 0, 0);
        Dialogs.show(q);

        q = new Quest(18);
        q.setMessage(TextResources.get(65717), 1, (byte)0, 1, 0, 0);
        q.setIcon(92);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65718), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65719), 1, (byte)0, 1, 0, 0);
        q.setIcon(94);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65720), 1, (byte)0, 1, 0, 0);
        q.setIcon(92);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65721), 1, (byte)0, 1, 0, 0);
        q.setIcon(94);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65722), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65723), 1, (byte)0, 1, 0, 0);
        q.setIcon(94);
        Dialogs.show(q);
        q = new Quest(18);
        q.setMessage(TextResources.get(65724), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(1);
        q.setMessage(TextResources.get(65725), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        q = new Quest(1);
        q.setMessage(TextResources.get(65726), 1, (byte)0, 1, 0, 0);
        q.setIcon(89);
        Dialogs.show(q);
        q = new Quest(1);
        q.setMessage(TextResources.get(65727), 1, (byte)0, 1, 0, 0);
        q.setIcon(91);
        Dialogs.show(q);
        p2 = new Task(16384, 270, 65563, 377680, null);
        TutorialManager.mainItems.addElement(p2);
        TutorialManager.step = 31;
        p2 = new Task(45056, 10, 65576, 15, null);
        TutorialManager.hudItems.addElement(p2);
        p2 = new Task(24576, 10, 65559, 3, null);
        TutorialManager.hudItems.addElement(p2);
        // Level 6 starts at tutorial step 31; its rank events move it on to 32 and 33.
        p2 = new Task(24576, 10, 65560, players[1], 1, null);
        TutorialManager.hudItems.addElement(p2);
        break;
      default:
        break;
      }

      // Level -1 also clears flags that promotions (17 to 19) and rank events (54, 56) set during
      // play.
      if (level == -1)
      {
        Flags.set(56, false);
        Flags.set(54, false);
        Flags.set(17, false);
        Flags.set(18, false);
        Flags.set(19, false);
      }
    }
    // Averages and peaks are not saved, so this rebuilds them from meters for a restored game as
    // well as a fresh one.
    recalcStats();
    int i = players.length;
    while (--i >= 0)
    {
      Cell player = players[i];
      player.active = true;
      player.restored = false;
      // Only controlType 0 players are revealed at once; the others stay hidden until a rank event
      // sets revealed.
      if (player.controlType == 0)
        player.revealed = true;
      player.refresh(true, true);
      player.updateStats();
    }
    Scheduler.clear();
    // The scheduler is always cleared, but it is restarted only when Effects.current() returns -1.
    if (Effects.current() == -1)
      Scheduler.schedule();
    Map.activate(true);
  }

  /**
   * Called once per frame. Each call adds 30 ticks, runs the per-frame updates, then works off the
   * backlog in 90-tick passes of speed substeps each. The daily settlement runs when time crosses
   * a new multiple of 9000. The call ends with scroll and cursor updates for some stages.
   */
  public static void updateWorld()
  {
    ticks += 30;
    Sequencer.tickAll();
    Cell.updateAll();
    Scheduler.tick();
    Scheduler.update();
    // From no backlog the difference goes 30, 60, 90, 120, so the body first runs on the fourth
    // call and leaves 30. After that it runs once every third call.
    while (ticks - tickBase > 90)
    {
      for (int substep = 0; substep < speed; substep++)
      {
        int index = players.length;
        while (--index >= 0)
        {
          Cell p = players[index];

          // Only players that have a selection update it.
          if (p.selected != null)
            p.updateSelection();
          p.update();

          // Counting down means that if finish() takes a path out of busyPaths, the indices still
          // to visit stay valid.
          int size = p.busyPaths.size();
          while (--size >= 0)
          {
            Path pl = (Path)p.busyPaths.elementAt(size);
            switch (pl.phase)
            {
            case 1:
            case 2:
            case 3:
              // For paths in phases 1 to 3, the first part's timer gains 90 per substep. Starting
              // from 0 it reaches 30000 on the 334th substep (333 * 90 = 29970), and finish() runs
              // then.
              if ((pl.parts[0].timer += 90) >= 30000)
                pl.finish();
              break;
            default:
              break;
            }
          }

          // While flag 47 is on, each player may get one random path built per substep.
          if (Flags.isEnabled(47))
          {
            int pickedRoad = 0;
            int col = Flags.count();
            while (--col >= 0)
            {
              // Sums column 2 of every class row; a larger sum raises the chance below.
              pickedRoad += p.classStats[col][2];
            }
            // The bound given to random shrinks as the sum grows: 50 gives random(2000) and 500
            // gives random(200), so a result under 5 becomes likelier. A sum of 0 skips the block
            // entirely.
            if ((pickedRoad != 0) && (MathUtil.random(100000 / pickedRoad) < 5))
            {
              // Selects which eligible path to build. The count drops only on paths with state 1
              // and phase 0, scanning from the end, so a value of 2 builds the second such path
              // from the end. If the count never reaches zero, or the pick at that path returns
              // -1, nothing is built this substep.
              int originalTotal = MathUtil.random(pickedRoad) + 1;

              int pathCount = p.paths.size();
              while (--pathCount >= 0)
              {
                Path pl = (Path)p.paths.elementAt(pathCount);
                if (pl.state == 1)
                {
                  int target;
                  if ((pl.phase == 0) && (--originalTotal == 0) && ((target = MathUtil.pick(Flags.get(pl.tier, 5))) != -1))
                  {
                    pl.build(target);
                    break;
                  }
                }
              }
            }
          }
          p.updateStats();
        }

        // Orders and focus update only for the current player, once per substep, after all players
        // have stepped.
        currentPlayer.updateOrders();
        currentPlayer.updateFocus();
        // A new drifting sprite can start only while none is active.
        if ((alertState == 0) && (MathUtil.random(2000) <= 833))
        {
          alertState = ((byte)(MathUtil.coinFlip() ? -1 : 1));
          // For direction 1 the start is the left edge of the scaled view; for -1 it is the right
          // edge (scaled viewX + width).
          alertX = (currentPlayer.viewX * 130 / 100 + Screen.width / 2 - Screen.width / 2 * alertState);
          alertY = (currentPlayer.viewY * 130 / 100);
          // Moves the start further outward by up to half the screen height, and upward by up to
          // half the screen width.
          alertX -= MathUtil.random(Screen.height / 2) * alertState;
          alertY -= MathUtil.random(Screen.width / 2);
        }
        if (alertState != 0)
        {
          // The sprite drifts 3 pixels toward the other side and 2 down per substep.
          alertX += 3 * alertState;
          alertY += 2;
        }
        Cell.stepAll();
        Economy.update();
        CheatCodes.update();
        time += 90;
      }

      tickBase += 90;
      // Only the pass that brings the backlog to 90 or less runs TutorialManager.advance and
      // passes true to MenuManager. Earlier passes of a longer backlog pass false.
      if (ticks - tickBase <= 90)
      {
        TutorialManager.advance();
        MenuManager.update(true);
      }
      else
      {
        MenuManager.update(false);
      }
      // When frameCounter was a multiple of 30, the method returns here. Any remaining backlog,
      // the day check and the scroll update then wait for the next call.
      if (frameCounter++ % 30 == 0)
        return;
    }
    int prevDay = day;
    // Daily update once a new day begins
    if ((day = time / 9000) > prevDay)
    {
      int index = players.length;
      while (--index >= 0)
      {
        Cell p = players[index];
        for (int i = 0; i < p.citizens.size(); i++)
        {
          Citizen c = (Citizen)p.citizens.elementAt(i);
          // Citizen levels rise by one per day up to 30.
          if (c.level < 30)
            c.level++;
        }

        for (int i = 0; i < p.specialists.size(); i++)
        {
          Citizen c = (Citizen)p.specialists.elementAt(i);
          // Specialists without bit 0x80 in flags drop to level and value 0. The rest gain a level
          // up to 10, and value becomes level*(volume-1)/10; level 4 with volume 6 gives 4*5/10 =
          // 2. Math.max keeps the value at 0 or more when volume is 0.
          if ((c.flags & 0x80) == 0)
          {
            c.value = 0;
            c.level = 0;
          }
          else if (c.level < 10)
          {
            c.level++;
            int volume = Screen.spriteInfo(c.type, 3);
            c.value = Math.max(0, c.level * (volume - 1) / 10);
          }
        }
      }

      // Each mute flag is the negation of markDone for one message kind, and is passed to the
      // pushes of that kind below. Kind 8 is marked, but its result is not used.
      boolean muteBuild = !MenuManager.markDone((byte)5);

      boolean mutePromo = !MenuManager.markDone((byte)6);
      MenuManager.markDone((byte)8);

      boolean muteMeter = !MenuManager.markDone((byte)7);
      boolean muteAnger = !MenuManager.markDone((byte)9);

      int flagCount = Flags.count();
      // For each meter, from bit 8 down to 0, a payment keyed by bit << 16 is taken if the amount
      // covers it; the meter then rises by 10, and otherwise falls by 10.
      int bit = 9;
      while (--bit >= 0)
      {
        int total = 0;
        int key = bit << 16;
        boolean touched = false;
        int col = flagCount;
        while (--col >= 0)
        {
          int own;
          // A column counts toward this meter if its own mask or the next column's mask names the
          // bit. The last column has no next column and uses only its own mask.
          int mask = own = Flags.get(col, 2);
          if (col < flagCount - 1)
            mask |= Flags.get(col + 1, 2);
          if ((mask & 1 << bit) == 0)
            continue;
          int p = players.length;
          while (--p >= 0)
          {
            Cell player = players[p];
            // total sums every player's citizens in counting columns. touched is set only when
            // some player has citizens in a column whose own mask names the bit.
            total += player.classStats[col][0];
            if ((player.classStats[col][0] == 0) || ((own & 1 << bit) == 0))
              continue;
            touched = true;
          }
        }

        if (total == 0)
          continue;
        // need is a tenth of total, rounded up: 95 gives 10. Bonus 2 cuts it to 75%, rounded down,
        // so 10 becomes 7.
        int need = (total + 9) / 10;
        if (Flags.hasBonus(2))
          need = need * 75 / 100;
        // The comparison is strict, so an amount exactly equal to need counts as a shortfall. need
        // sits in the low 16 bits of the spend argument, with the meter in the high bits, so it
        // must stay below 65536.
        if (CheatCodes.amount(key) > need)
        {
          CheatCodes.spend(key | need);
          meters[bit] += 10;
        }
        else
        {
          meters[bit] -= 10;
          if (touched)
            MenuManager.push((byte)7, null, muteMeter);
        }
        // Clamps the meter to 0..100 after the change of 10.
        meters[bit] = Math.min(meters[bit], 100);
        meters[bit] = Math.max(meters[bit], 0);
      }

      // Promote or demote at most one home per player
      int playerIndex = players.length;
      promote: while (--playerIndex >= 0)
      {
        // Columns are tried from lowest to highest, and the first promotion or demotion ends this
        // player's turn.
        Cell player = players[playerIndex];
        for (int col = 0; col < Flags.count(); col++)
        {
          int citizens = player.classStats[col][0];
          int capacity = player.classStats[col][1];
          int divisor = player.classStats[col][2];
          int average = averages[col];
          int peak = peaks[col];
          if (capacity == 0)
            continue;
          // up needs a next column, a peak of exactly 200 and more than 55% occupancy, e.g. 56 or
          // more citizens for a capacity of 100. down needs a column below, an average under 65
          // and under 45% occupancy, e.g. 44 or fewer for a capacity of 100.
          boolean up = col < Flags.count() - 1 && peak == 200 && citizens > capacity * 55 / 100;
          boolean down = col > 0 && average < 65 && citizens < capacity * 45 / 100;
          int upMask = up ? Flags.get(col + 1, 3) : 0;
          int ownMask = Flags.get(col, 3);
          int size;
          // The scan starts at a random path and wraps around. With 5 paths and start 2 it visits
          // indices 1, 0, 4, 3, 2.
          int start = MathUtil.random(size = player.paths.size());
          int pathCount = size;
          while (--pathCount >= 0)
          {
            Path pl = (Path)player.paths.elementAt((pathCount + start) % size);
            // Damaged paths, paths not in state 1 and paths of another tier are never moved.
            if ((pl.damage != 0) || (pl.state != 1) || (pl.tier != col))
              continue;
            // Entered when the class is not sliding down and the path has every feature its own
            // class requires. Such a path can only be promoted.
            if (!down && (pl.features & ownMask) == ownMask)
            {
              if (up && pl.phase == 0 && pl.complete)
              {
                // If the path lacks features the next class needs, message 5 is raised, but only
                // when at least one missing feature is enabled, and the path is left as it is.
                if ((pl.features & upMask) != upMask)
                {
                  if (Flags.anyEnabled(upMask & ~pl.features))
                    MenuManager.push((byte)5, pl, muteBuild);
                  continue;
                }
                // When the build cost for the next class cannot be paid, message 6 is raised and
                // the scan moves to the next path.
                if (!CheatCodes.canAfford(Flags.buildCost(1, col + 1)))
                {
                  MenuManager.push((byte)6, pl, mutePromo);
                  continue;
                }
                // Moves citizens / divisor citizens up with the path, using the count read before
                // the scan: 60 citizens and a divisor of 4 move 15.
                int moved = citizens / divisor;
                player.classStats[col][0] -= moved;
                pl.upgrade();
                player.classStats[col + 1][0] += moved;
                // Switches on the tier as it stands after upgrade(), to show a hint and set a
                // flag. On level 0, flag 17 is not set.
                switch (pl.tier)
                {
                case 1:
                  Unlocks.showHint(3);
                  if (level != 0)
                    Flags.set(17, true);
                  continue promote;
                case 2:
                  Unlocks.showHint(4);
                  Flags.set(18, true);
                  continue promote;
                case 3:
                  Unlocks.showHint(5);
                  Flags.set(19, true);
                  continue promote;
                default:
                  continue promote;
                }
              }
              continue;
            }
            // Reached when down is true or the path lacks some of its own class's features. The
            // path drops a tier and is rebuilt, and its share of citizens moves one class lower.
            int moved = citizens / divisor;
            player.classStats[col][0] -= moved;
            pl.setUpgraded(false);
            pl.tier--;
            pl.refreshType();
            pl.rebuild(false);
            player.classStats[col - 1][0] += moved;
            continue promote;
          }
        }
      }

      // Population growth and decline per class
      int col = flagCount;
      while (--col >= 0)
      {
        // Complete paths in state 1 of this tier are counted across all controlType 0 players
        // together, not per player.
        int totalForCol = 0;
        int y = players.length;
        while (--y >= 0)
        {
          Cell actor = players[y];
          if (actor.controlType != 0)
            continue;
          int pathCount = actor.paths.size();
          while (--pathCount >= 0)
          {
            Path pl = (Path)actor.paths.elementAt(pathCount);
            if ((pl.state == 1) && (pl.tier == col) && (pl.complete))
              totalForCol++;
          }
        }

        int o = players.length;
        while (--o >= 0)
        {
          Cell actor = players[o];
          if (actor.controlType != 0)
            continue;
          int capacity = actor.classStats[col][1];
          int citizens = actor.classStats[col][0];
          // growth = attribute*(total+1)/(citizens+1) + 2, capped at total. With attribute 3,
          // total 4 and 9 citizens: 3*5/10 + 2 = 3, and min(4, 3) = 3. Fewer citizens give faster
          // growth.
          int growth = Math.min(totalForCol, Flags.getAttribute(1, col, 8) * (totalForCol + 1) / (citizens + 1) + 2);
          if (capacity == 0)
            continue;
          // Stage 0 adds growth up to capacity. Stage 2 removes it, keeping at least 1 citizen,
          // and raises message 9. Stage 1 leaves the class unchanged.
          switch (currentStage(col))
          {
          case 0:
            if ((actor.classStats[col][0] += growth) > capacity)
              actor.classStats[col][0] = capacity;
            break;
          case 2:
            if ((actor.classStats[col][0] -= growth) < 1)
              actor.classStats[col][0] = 1;
            MenuManager.push((byte)9, null, muteAnger);
            break;
          default:
            break;
          }
        }
      }

      int p = players.length;
      while (--p >= 0)
      {
        Cell player = players[p];
        // A player gains at most one rank per day, once its score reaches the threshold for its
        // current rank.
        if (player.getScore() < Flags.rankThresholds[player.rank])
          continue;

        player.rank += 1;
        // Counts every player at or above the new rank, this player included, so 1 means this
        // player reached the rank first.
        int reachedCount = 0;
        int i = players.length;
        while (--i >= 0)
        {
          if (players[i].rank >= player.rank)
            reachedCount++;
        }
        Quest q;
        Task p2;
        switch (player.rank)
        {
        case 1:
          // Rank 1 drives level scripts: the first, second or third player to reach it reveals
          // another player and replaces tutorial tasks. Levels 0, 1 and 3 have no rank 1 events.
          switch (level)
          {
          case 2:
            switch (reachedCount)
            {
            case 1:
              players[1].revealed = true;

              q = new Quest();
              q.setMessage(TextResources.get(139), 1, (byte)0, 1, 0, 0);
              Dialogs.show(q);

              p2 = new Task(40960, 10, 65568, players[1], 0, null);
              TutorialManager.hudItems.addElement(p2);
              break;
            default:
              break;
            }
            break;
          case 4:
            switch (reachedCount)
            {
            case 1:
              players[3].revealed = true;

              q = new Quest();
              q.setMessage(TextResources.get(139), 1, (byte)0, 1, 0, 0);
              Dialogs.show(q);

              p2 = new Task(24576, 10, 65560, players[3], 1, null);
              TutorialManager.hudItems.addElement(p2);
              TutorialManager.step = 25;
              break;
            case 2:
              // Both task lists are emptied before the new tasks are added, so earlier goals stop
              // showing.
              TutorialManager.hudItems.removeAllElements();
              TutorialManager.mainItems.removeAllElements();
              players[4].revealed = true;

              q = new Quest();
              q.setMessage(TextResources.get(65696), 1, (byte)0, 1, 0, 0);
              q.setIcon(91);
              Dialogs.show(q);

              p2 = new Task(16384, 267, 65572, 20000, null);
              TutorialManager.mainItems.addElement(p2);
              p2 = new Task(24576, 10, 65559, 5, null);
              TutorialManager.mainItems.addElement(p2);
              TutorialManager.step = 26;
              break;
            default:
              break;
            }
            break;
          case 5:
            switch (reachedCount)
            {
            case 1:
              players[2].revealed = true;
              TutorialManager.hudItems.removeAllElements();

              q = new Quest();
              q.setMessage(TextResources.get(139), 1, (byte)0, 1, 0, 0);
              Dialogs.show(q);

              p2 = new Task(24576, 10, 65560, players[2], 1, null);
              TutorialManager.hudItems.addElement(p2);
              TutorialManager.step = 28;
              p2 = new Task(24576, 10, 65560, players[1], 1, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65559, 3, null);
              TutorialManager.hudItems.addElement(p2);
              break;
            case 2:
              players[3].revealed = true;
              TutorialManager.hudItems.removeAllElements();

              q = new Quest();
              q.setMessage(TextResources.get(139), 1, (byte)0, 1, 0, 0);
              Dialogs.show(q);

              p2 = new Task(24576, 10, 65559, 3, null);
              TutorialManager.hudItems.addElement(p2);
              TutorialManager.step = 29;
              p2 = new Task(24576, 10, 65560, players[1], 1, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65560, players[2], 1, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65560, players[3], 1, null);
              TutorialManager.hudItems.addElement(p2);
              break;
            case 3:
              players[4].revealed = true;
              TutorialManager.hudItems.removeAllElements();
              TutorialManager.mainItems.removeAllElements();

              q = new Quest();
              q.setMessage(TextResources.get(65711), 1, (byte)0, 1, 0, 0);
              q.setIcon(89);
              Dialogs.show(q);

              p2 = new Task(40960, 10, 65561, players[4], 0, null);
              TutorialManager.mainItems.addElement(p2);
              TutorialManager.step = 30;
              break;
            default:
              break;
            }
            break;
          case 6:
            switch (reachedCount)
            {
            case 1:
              players[2].revealed = true;
              TutorialManager.mainItems.removeAllElements();
              TutorialManager.hudItems.removeAllElements();

              q = new Quest();
              q.setMessage(TextResources.get(139), 1, (byte)0, 1, 0, 0);
              Dialogs.show(q);

              p2 = new Task(16384, 270, 65563, 377680, null);
              TutorialManager.mainItems.addElement(p2);
              TutorialManager.step = 32;
              p2 = new Task(45056, 10, 65576, 15, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65559, 3, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65560, players[1], 1, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65560, players[2], 1, null);
              TutorialManager.hudItems.addElement(p2);
              break;
            case 2:
              players[3].revealed = true;
              TutorialManager.mainItems.removeAllElements();
              TutorialManager.hudItems.removeAllElements();

              q = new Quest();
              q.setMessage(TextResources.get(65728), 1, (byte)0, 1, 0, 0);
              q.setIcon(90);
              Dialogs.show(q);
              q = new Quest();
              q.setMessage(TextResources.get(65729), 1, (byte)0, 1, 0, 0);
              q.setIcon(89);
              Dialogs.show(q);
              q = new Quest();
              q.setMessage(TextResources.get(65730), 1, (byte)0, 1, 0, 0);
              q.setIcon(90);
              Dialogs.show(q);
              q = new Quest();
              q.setMessage(TextResources.get(65731), 1, (byte)0, 1, 0, 0);
              q.setIcon(89);
              Dialogs.show(q);

              p2 = new Task(16384, 270, 65562, 377680, null);
              TutorialManager.mainItems.addElement(p2);
              TutorialManager.step = 33;
              p2 = new Task(45056, 10, 65576, 15, null);
              TutorialManager.hudItems.addElement(p2);
              p2 = new Task(24576, 10, 65559, 3, null);
              TutorialManager.hudItems.addElement(p2);
              // Level 6 changes the spawner configuration and rate midway, when the second player
              // reaches rank 1.
              Spawner.configure(-1, 4, 40, 5, 8, 0, 1, 50);
              Spawner.setRate(16, 6);
              break;
            default:
              break;
            }
            break;
          default:
            break;
          }
          break;
        case 2:
          switch (reachedCount)
          {
          case 1:
            q = new Quest();
            q.setMessage(TextResources.get(96), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);
            Flags.set(56, true);
            break;
          case 2:
            Flags.grant(0);

            q = new Quest();
            q.setMessage(TextResources.get(117), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);

            break;
          case 3:
            Flags.grant(1);

            q = new Quest();
            q.setMessage(TextResources.get(118), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);
            break;
          default:
            break;
          }

          break;
        case 3:
          switch (reachedCount)
          {
          case 1:
            Flags.set(54, true);

            q = new Quest();
            q.setMessage(TextResources.get(106), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);

            break;
          case 2:
            Flags.grant(2);

            q = new Quest();
            q.setMessage(TextResources.get(119), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);
            break;
          default:
            break;
          }

          break;
        case 4:
          switch (reachedCount)
          {
          case 1:
            Flags.grant(4);

            q = new Quest();
            q.setMessage(TextResources.get(120), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);

            break;
          case 2:
            Flags.grant(3);

            q = new Quest();
            q.setMessage(TextResources.get(121), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);
            break;
          default:
            break;
          }

          break;
        case 5:
          switch (reachedCount)
          {
          case 1:
            Flags.grant(5);

            q = new Quest();
            q.setMessage(TextResources.get(122), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);

            break;
          case 2:
            Flags.grant(2);

            q = new Quest();
            q.setMessage(TextResources.get(123), 1, (byte)0, 1, 0, 0);
            Dialogs.show(q);
            break;
          default:
            break;
          }

          break;
        default:
          break;
        }
      }

      // Recomputed after growth and promotions, so today's payment uses the new citizen counts.
      recalcStats();
      MenuManager.markDone((byte)11);
      // Only the difference is paid. With upkeep 120 and income 100, 20 is spent, and message 11
      // is raised if amount(0) is then below 200. Equal values change nothing.
      if (income > upkeepCost)
      {
        CheatCodes.add(income - upkeepCost);
      }
      else if (income < upkeepCost)
      {
        CheatCodes.spend(upkeepCost - income);
        if ((upkeepCost - income) * 10 > CheatCodes.amount(0))
        {
          MenuManager.push((byte)11, null, true);
        }
      }
      switch (level)
      {
      case 3:
        // On level 3, with amount(0) of at least 2000, a roll of 0 from randomRange(0, 10), none
        // of tutorial steps 18, 20, 21 or 23, and no units of kind 2 for players[0], a message and
        // a new unit are sent to players[0].
        if (CheatCodes.amount(0) > 1999)
          if (MathUtil.randomRange(0, 10) == 0)
            if ((TutorialManager.step != 21) && (TutorialManager.step != 18) && (TutorialManager.step != 20) && (TutorialManager.step != 23))
              if (players[0].countUnits(2) == 0)
              {
                Quest q = new Quest();
                q.setTarget(players[0].tileAt(0, 0));
                q.setOwner(players[0]);
                Dialogs.show(q);
                Unit unit = new Unit((byte)1, (byte)2);
                unit.setTile(4, 2);
                unit.moveTo(players[0]);
              }
        break;
      default:
        break;
      }
      // These end-of-day calls run after payments, so they see the settled amounts.
      CheatCodes.endDay();
      Spawner.update();

      Presenter.update();
    }

    // reset() sets players to null; this keeps the scroll and cursor update from running once that
    // has happened.
    if (players == null)
      return;
    // Scroll and cursor follow the input only in stages 1, 4, 5 and 6.
    switch (HG.getStage())
    {
    case 1:
    case 4:
    case 5:
    case 6:
      Map.updateScroll();
      Map.updateCursor();
      break;
    default:
      break;
    }

    if (players == null)
      return;
  }

  /**
   * Uses the stored target of the column; stageFor also accepts any other base.
   */
  public static int currentStage(int flagIndex)
  {
    return stageFor(flagIndex, targets[flagIndex]);
  }

  /**
   * Returns 2 (shrink) when the average is under half the base, 0 (grow) when the peak is at least
   * 125% of it, and 1 otherwise. With base 50: average under 25 gives 2, peak 62 or more gives 0.
   * The average is checked first, so it wins when both hold.
   */
  public static int stageFor(int flagIndex, int baseTarget)
  {
    int low = baseTarget * 50 / 100;
    int high = baseTarget * 125 / 100;
    if (averages[flagIndex] < low)
      return 2;
    if (peaks[flagIndex] >= high)
      return 0;
    return 1;

  }

  /**
   * Rebuilds averages and peaks for every column from the meters, then income and upkeep from
   * controlType 0 players only. Both totals start from zero each call, so repeated calls do not
   * accumulate.
   */
  public static void recalcStats()
  {
    upkeepCost = 0;
    income = 0;
    int flagCount = Flags.count();
    int col = flagCount;
    while (--col >= 0)
    {
      int next = col + 1;
      int first = Flags.get(col, 2);
      // mask2 holds the next column's bits that this column does not already have; the last column
      // has none.
      int mask2 = next < flagCount ? Flags.get(next, 2) & (first ^ 0xFFFFFFFF) : 0;
      int mask = first | mask2;
      int firstSum = 0;
      int firstCount = 0;
      int secondSum = 0;
      int secondCount = 0;
      int bit = 0;
      // Splits the meters between the two groups. For own bits 0b011 and next bits 0b110, mask2 is
      // 0b100; with meters 60, 80 and 40 the average is 70, the spread 40 and the peak 110.
      while (mask != 0)
      {
        if ((mask & 0x1) == 1)
          if ((mask2 & 1 << bit) == 0)
          {
            firstSum += meters[bit];
            firstCount++;
          }
          else
          {
            secondSum += meters[bit];
            secondCount++;
          }
        mask >>>= 1;
        bit++;
      }

      // An empty group yields 0 rather than dividing by zero.
      averages[col] = (firstCount == 0 ? 0 : firstSum / firstCount);

      int spread = (secondCount == 0 ? 0 : secondSum / secondCount);
      peaks[col] = (averages[col] + spread);
    }
    MenuManager.markDone((byte)10);
    int index = players.length;
    while (--index >= 0)
    {
      Cell player = players[index];

      if (player.controlType == 0)
      {
        int i = player.paths.size();

        while (--i >= 0)
        {
          Path pl = (Path)player.paths.elementAt(i);
          if (pl.owned && pl.damage == 0)
          {
            // Only owned, undamaged paths add their stat(7) to upkeep.
            upkeepCost += pl.stat(7);
          }
        }

        int j = Flags.count();
        while (--j >= 0)
        {
          int citizens = player.classStats[j][0];
          int base = targets[j];
          int high = base * 125 / 100;
          int tax = Flags.get(j, 6);
          // With 200 citizens, a target of 50 and a tax of 20, income gains 200*50*20/10000 = 20.
          // Integer division drops remainders per class.
          income += citizens * base * tax / 10000;
          // Message 10 is raised for a populated class whose peak is 20 or more above 125% of its
          // target, e.g. 82 for a target of 50.
          if ((citizens != 0) && (peaks[j] >= high + 20))
          {
            MenuManager.push((byte)10, null, true);
          }
        }
      }
    }
  }

  /**
   * With mainMenu true, the world is written with saveState, and also through SavedState for
   * numbered levels unless saving is disabled. Either way the world is then reset before loading
   * starts.
   */
  public static void leave(boolean mainMenu)
  {
    if (mainMenu)
    {
      if ((level != -1) && (!Session.isSaveDisabled()))
        SavedState.save();
      saveState();
    }
    reset();
    HG.startLoading(0, 0, 12288);
  }

  /**
   * With true, it finishes the session and starts level + 1, or loads instead when Flags reports
   * the last level. With false, it starts the same level again, or loads for level -1. reset runs
   * first in every case.
   */
  public static void goToLevel(boolean retry)
  {
    reset();

    if (retry)
    {
      if (!Flags.isLastLevel())
      {
        Session.finish();
        if (!Session.isSaveDisabled())
          SavedState.save();
        HG.handleCommand(21, level + 1);
      }
      else
      {
        HG.startLoading(0, 0, 12288);
      }
    }
    else
    {
      if (level == -1)
      {
        HG.startLoading(0, 0, 12288);
      }
      else
      {
        HG.handleCommand(21, level);
      }
    }
  }

  /**
   * Draws the background, then the current player's view, then the drifting sprite if one is
   * active.
   */
  public static void paint(Graphics g)
  {
    Screen.fillBackground(g, 495829);
    currentPlayer.paint(g);
    Graphics canvas = g;
    if (alertState != 0)
    {
      int x = alertX - currentPlayer.viewX * 130 / 100;
      int y = alertY - currentPlayer.viewY * 130 / 100;
      int frames = Screen.spriteInfo(161, 2);
      // The frame advances every 200 counts of HG.frameCounter and wraps at the sprite's frame
      // count; bit 16 is added only for direction 1.
      Screen.drawSprite(canvas, x, y, 161, HG.frameCounter / 200 % frames | (alertState == 1 ? 16 : 0));
      if (y > Screen.height + 50)
        alertState = 0;
    }
  }

  /**
   * Deletes the old record first, so a failed write leaves no record rather than a mix of old and
   * new data.
   */
  private static void saveState()
  {
    MathUtil.deleteRecord(level == -1 ? 3 : 2);
    try
    {
      DataOutputStream output = MathUtil.openOutput(level == -1 ? 3 : 2);
      // The write order here must match loadState field for field; adding a field means adding it
      // at the same position in both.
      output.writeByte(level);
      // Counts are written as single bytes and read back signed, so player and unit counts must
      // stay within 0..127.
      output.writeByte(players.length);
      for (int i = 0; i < players.length; i++)
      {
        players[i].save(output);
      }
      output.writeByte(Cell.getUnits().size());

      // Units are written from the last to the first, and each is read back in stream order.
      int index = Cell.getUnits().size();
      while (--index >= 0)
      {
        ((Unit)Cell.getUnits().elementAt(index)).save(output);
      }
      for (int i = 0; i < 9; i++)
      {
        output.writeInt(meters[i]);
      }
      for (int i = 0; i < Flags.count(); i++)
      {
        // Targets are written as shorts, so they must stay within -32768..32767.
        output.writeShort(targets[i]);
      }
      CheatCodes.save(output);
      Spawner.save(output);
      TutorialManager.save(output);
      Economy.save(output);
      output.writeInt(time);
      output.writeInt(day);
      output.writeInt(ticks);
      output.writeInt(extra);
      output.writeByte(mode);
      output.writeBoolean(running);
      output.writeLong(unlockBits);
      output.writeInt(counter);
      MathUtil.closeOutput();
    }
    catch (IOException e)
    {
      // Any write error removes the partial record.
      MathUtil.deleteRecord(level == -1 ? 3 : 2);
    }
  }

  /**
   * Reads one record in exactly the order saveState writes it and replaces the world with it.
   * Averages and peaks are not read, so loadLevel must run before play.
   */
  public static void loadState(int id) {
    try {
      // meters and targets must already exist, as set up by startNewGame, because they are filled
      // in place here. A record that cannot be read to its end throws, so no half-loaded world
      // is played.
      DataInputStream input = MathUtil.openInput(id);
      int i;
      // readByte is signed, so level -1 is read back correctly.
      level = input.readByte();
      players = new Cell[input.readByte()];

      for (i = 0; i < players.length; i++)
      {
        players[i] = new Cell();
        players[i].load(input);
      }
      int count = input.readByte();
      while (--count >= 0)
      {
        Cell.addUnit(Unit.load(input));
      }
      for (i = 0; i < 9; i++)
      {
        meters[i] = input.readInt();
      }
      for (i = 0; i < Flags.count(); i++)
      {
        targets[i] = input.readShort();
      }
      // The viewed player is always players[0] after a load.
      currentPlayer = players[0];
      CheatCodes.load(input);
      Spawner.load(input);
      TutorialManager.load(input);
      Economy.load(input);
      time = input.readInt();
      day = input.readInt();
      // tickBase equal to ticks leaves no backlog for the first updateWorld call.
      tickBase = (ticks = input.readInt());
      extra = input.readInt();
      mode = input.readByte();
      running = input.readBoolean();
      unlockBits = input.readLong();
      counter = input.readInt();
    }
    catch (Throwable t)
    {
      throw new RuntimeException(t.toString());
    }
  }

  public static void openMenu() {
    HG.startLoading(6, -2, -1);
  }

  /**
   * Horizontal movement wins: (2, 2) to (5, 0) returns 1 despite the change in y. Codes 0 to 3 are
   * -y, +x, +y, -x, and equal points give -1.
   */
  public static byte directionBetween(int fromX, int fromY, int toX, int toY)
  {
    int dx = toX - fromX;
    int dy = toY - fromY;
    if (dx < 0)
      return 3;

    if (dx > 0)
      return 1;

    if (dy < 0)
      return 0;

    if (dy > 0)
      return 2;

    return -1;
  }

  /**
   * Gives the x step for a direction code: 3 gives -1, 1 gives +1, and any other code gives 0.
   */
  public static int dxForDirection(int dir)
  {
    switch (dir)
    {
    case 3:
      return -1;

    case 1:
      return 1;
    case 0:
    case 2:
    }

    return 0;
  }

  /**
   * Gives the y step for a direction code: 0 gives -1, 2 gives +1, and any other code gives 0.
   */
  public static int dyForDirection(int dir)
  {
    switch (dir)
    {
    case 0:
      return -1;

    case 2:
      return 1;
    case 1:
    case 3:
    }

    return 0;
  }

  /**
   * Maps 0 to 2 and 1 to 3 and back, for codes 0..3.
   */
  public static int oppositeDirection(int dir)
  {
    return (dir + 2) % 4;
  }

  /**
   * An other of 1 returns 1 whatever owner is, even when the two are equal; otherwise equal values
   * give 0 and different ones give 2.
   */
  public static byte relationOf(int owner, int other)
  {
    if (other == 1)
      return 1;

    if (owner == other)
      return 0;

    return 2;
  }

  /**
   * Never called, so no instances exist.
   */
  private GameWorld()
  {
  }
}
