/*
 * Drives an in-game radial command menu and two follow-on slider screens, all through static
 * state. buildMenu, buildLevelMenu and buildOtherMenu fill four entry groups (up, right, down,
 * left) around a fixed title entry. enterScreen pushes any groups already shown onto a history
 * stack; goBack pops that stack and reset empties it. handleKey and the paint methods dispatch on
 * HG.getStage(): stage 3 is the radial menu, stage 9 a three-column grid over the list built by
 * initLevels, stage 10 a stepped slider for one grid entry, and stage 11 a slider for the count
 * held by the selected path or unit. The cursor and slider fields are shared by these stages, so
 * initLevels or syncSlider must run before the grid or the actor slider is used.
 */
package unnamed;

import game.HG;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelMenu {
  /**
   * Screen type passed to enterScreen. paintMenu only checks it for value 1, where the plain
   * background replaces the overlay.
   */
  private static int state;

  /**
   * Centre entry, selected when the cursor is at (0,0). enterScreen creates it once, and reset
   * does not clear it.
   */
  private static MenuEntry titleItem;
  // groups by direction: 0 = up, 1 = right, 2 = down, 3 = left
  private static MenuEntry[][] itemGroups;
  /**
   * Earlier group arrays, one pushed each time a menu opens over another. goBack pops it; a null
   * or empty stack means the menu is left instead.
   */
  private static Stack history;

  /**
   * Unit codes for the stage 9 grid in row-major order, three per row. It is null until initLevels
   * runs, and stages 9 and 10 read it without a null check.
   */
  private static IntList levels;

  /**
   * In stage 3 at most one of column and row is non-zero. A negative row n picks up-group entry
   * -n-1, a positive column n picks right-group entry n-1, a positive row the down group and a
   * negative column the left group. In stages 9 and 10 the two fields are grid coordinates, with
   * index = col + row * 3.
   */
  private static int cursorCol;
  private static int cursorRow;
  /**
   * In stage 10 this is a multiple of the entry's step between 0 and its cap. In stage 11 it is
   * the total count the actor should hold once the player confirms.
   */
  private static int sliderValue;

  /**
   * enterScreen runs first so that the groups now shown are saved before itemGroups is
   * overwritten. Types 2, 3 and 4 fill every arm with createItem entries; any other type gets the
   * mixed default layout. setItemGroups then drops disabled entries, which can leave an arm empty
   * so that the cursor cannot enter it.
   */
  public static void buildMenu(int type) {
    enterScreen(type);
    switch (type) {
      default:
        // Entries gated on this need the current player's owner to be 0.
        boolean noPlayer = GameWorld.getCurrentPlayer().owner == 0;

        itemGroups = new MenuEntry[4][];
        itemGroups[0] = new MenuEntry[] {
          new MenuEntry(69, 117, 51, 12, 0, Flags.isEnabled(55)),
          new MenuEntry(70, 119, 51, 12297, 0, Flags.isEnabled(56))
        };
        itemGroups[1] = new MenuEntry[] {
          createItem(1, 0, true),
          new MenuEntry(66, 117, 2, 4, 0, Flags.isEnabled(60) && (noPlayer)),
          new MenuEntry(1, 117, 0, 12294, 0, Flags.isEnabled(59) && (noPlayer))
        };
        itemGroups[2] = new MenuEntry[] {
          new MenuEntry(67, 117, 18, 11, 0, Flags.isEnabled(58)),
          new MenuEntry(68, 117, 52, 12295, 0, Flags.isEnabled(57))
        };
        itemGroups[3] = new MenuEntry[] {
          new MenuEntry(64, 117, 4, 1, 4, Flags.anyEnabled(8160L)),
          new MenuEntry(63, 117, 17, 1, 2, Flags.anyEnabled(122880L)),
          new MenuEntry(65, 117, 3, 1, 3, Flags.anyEnabled(917532L))
        };

        setItemGroups(itemGroups);
        break;
      case 4:
        itemGroups = new MenuEntry[4][];
        itemGroups[0] = new MenuEntry[] {
          createItem(8, 0, true)
        };
        itemGroups[1] = new MenuEntry[] {
          createItem(5, 0, true),
          createItem(6, 0, true),
          createItem(7, 0, true)
        };
        itemGroups[2] = new MenuEntry[] {
          createItem(9, 0, true)
        };
        itemGroups[3] = new MenuEntry[] {
          createItem(10, 0, true),
          createItem(11, 0, true),
          createItem(12, 0, true)
        };

        setItemGroups(itemGroups);
        break;
      case 3:
        itemGroups = new MenuEntry[4][];
        itemGroups[0] = new MenuEntry[] {
          createItem(2, 0, true)
        };
        itemGroups[1] = new MenuEntry[] {
          createItem(17, 0, true),
          createItem(18, 0, true),
          createItem(19, 0, true)
        };
        itemGroups[2] = new MenuEntry[] {
          createItem(3, 0, true)
        };
        itemGroups[3] = new MenuEntry[] {
          createItem(4, 0, true)
        };

        setItemGroups(itemGroups);
        break;
      case 2:
        itemGroups = new MenuEntry[4][];
        itemGroups[0] = new MenuEntry[] {
          createItem(13, 0, true)
        };
        itemGroups[1] = new MenuEntry[] {
          createItem(14, 0, true)
        };
        itemGroups[2] = new MenuEntry[] {
          createItem(15, 0, true)
        };
        itemGroups[3] = new MenuEntry[] {
          createItem(16, 0, true)
        };

        setItemGroups(itemGroups);
        break;

    }

    // The cursor was reset to the title, so this shows the title's hint in stage 3.
    updateHint();
  }

  /**
   * Only states 0 and 2 produce a menu, and state 2 only when its checks pass. In every other case
   * nothing is pushed and the current screen stays as it is.
   */
  public static void buildLevelMenu(Path path) {
    // tile coordinates packed as x in the high and y in the low 16 bits
    int location = (path.getTileX() << 16) | path.getTileY();
    switch (path.state) {
      case 0:
        enterScreen(1);
        boolean empty = (path.type == 0);
        boolean storage = (path.type == 3);
        boolean fortress = (path.type == 4);
        boolean active = path.owned;
        // Each boolean below only decides whether its entry survives setItemGroups; every entry is
        // still constructed. level_up needs a higher level to exist for this type, flag 54, and a
        // type other than 1.
        boolean level_up = Flags.maxLevelOf(path.type) > path.level && Flags.isEnabled(54) && path.type != 1;
        boolean has_upgrade = Flags.isUnlocked(path.type, path.level);
        boolean has_option = Flags.getOption(path.type, path.level) != -1;
        // Both options test the same has_option and split it on locked, so at most one of the
        // build and upgrade entries appears.
        boolean build_option = has_option && (!path.locked);
        boolean upgrade_option = has_option && (path.locked);
        // Needs a storage path (type 3) that is owned and has a positive stock count for code 0.
        // The unit and troop entries additionally need flags 53 and 52.
        boolean has_stock = storage && active && path.stock.count((byte) 0) > 0;
        boolean unit_option = has_stock && Flags.isEnabled(53);
        boolean troop_option = has_stock && Flags.isEnabled(52);
        boolean delete_option = Flags.isEnabled(51) && path.getAmount(15) > 0;
        // has_troops already includes delete_option, so the second right-arm entry can only appear
        // together with the first.
        boolean has_troops = delete_option && fortress && path.getCount(0) > 0;
        setItemGroups(new MenuEntry[][] {
          new MenuEntry[] {
            new MenuEntry(1, 117, 0, 5, location, !empty),
            new MenuEntry(69, 117, 51, 12, 0, empty && (Flags.isEnabled(55))),
            new MenuEntry(70, 119, 51, 12297, 0, empty && (Flags.isEnabled(56)))
          },
          new MenuEntry[] {
            new MenuEntry(5, 117, 49, 12299, location, delete_option),
            new MenuEntry(7, 117, 48, 15, location, delete_option && (has_troops))
          },
          new MenuEntry[] {
            new MenuEntry(0, 117, 19, 3, path.type, has_upgrade),
            new MenuEntry(67, 117, 18, 11, 0, empty && (Flags.isEnabled(58))),
            new MenuEntry(68, 117, 52, 12295, 0, empty && (Flags.isEnabled(57)))
          },
          new MenuEntry[] {
            new MenuEntry(8, 117, 35, 6, location, level_up),
            new MenuEntry(3, 117, 32, 7, location, build_option),
            new MenuEntry(2, 117, 20, 8, location, upgrade_option),
            new MenuEntry(4, 117, 33, 9, 0, unit_option),
            new MenuEntry(9, 117, 34, 9, 1, troop_option)
          }
        });
        updateHint();
        break;
      case 2:
        // State 2 offers a single right-arm entry and leaves the other three arms empty.
        if (Flags.isEnabled(51)) {
          if (path.getAmount(15) > 0 && path.stock.max(0) > 0) {
            enterScreen(1);
            setItemGroups(new MenuEntry[][] { {}, {
                new MenuEntry(5, 117, 49, 12299, location, true)
            }, {}, {
              
            } });
            updateHint();
          }
        }
        break;
    }
  }

  /**
   * In state 0 the left arm lists up to three other players, and any further matches are appended
   * to the right arm after its two fixed actions. State 2 offers a single right-arm entry when
   * flag 51 is set and both size and free stock are positive.
   */
  public static void buildOtherMenu(Unit unit) {
    int location = (unit.getTileX() << 16) | unit.getTileY();
    switch (unit.state) {
      case 0:
        enterScreen(1);
        // empty is true when the unit's size is positive; active additionally needs a positive
        // count for code 0.
        boolean empty = unit.getSize() > 0;
        boolean active = empty && unit.getCount(0) > 0;
        Vector units = new Vector(), list = new Vector();
        // Players are listed only for an idle unit that has no target.
        if (unit.isIdle() && unit.target == null) {
          for (int i = 0; i < GameWorld.getPlayerCount(); i++) {
            Cell cell = GameWorld.getPlayer(i);

            // The current player and inactive players are never listed.
            if (cell == GameWorld.getCurrentPlayer() || !cell.active)
              continue;

            // Kind 0 keeps only owner 1, kind 1 drops owner 1, and any other kind keeps both.
            switch (unit.kind)
            {
              case 0:
                if (cell.owner != 1)
                  continue;
                break;
              case 1:
                if (cell.owner == 1)
                  continue;
            }
            
            // Owner-0 players also need a unit that is in state 0.
            if (cell.owner == 0 && (cell.unit == null || cell.unit.state != 0))
              continue;

            // The first three matches fill units and later ones go to list. For example, five
            // matches give three left entries and a right arm of 2 + 2 entries.
            if (units.size() > 2)
              list.addElement(new MenuEntry(cell.nameId, 118, 4, 30, i, true));
            else {
              units.addElement(new MenuEntry(cell.nameId, 118, 4, 30, i, true));
            }
          }

        }
        MenuEntry[] entrys = new MenuEntry[units.size()];

        // The first two slots are reserved for the fixed actions, so overflow players start at
        // index 2.
        MenuEntry[] actions = new MenuEntry[list.size() + 2];
        actions[0] = new MenuEntry(5, 117, 49, 12299, location, empty);
        actions[1] = new MenuEntry(7, 117, 48, 15, location, active);

        // The reverse loop still copies index j to index j, so the left arm keeps the discovery
        // order.
        for (int j = units.size(); --j >= 0;)
          entrys[j] = ((MenuEntry)units.elementAt(j));
        for (int j = 0; j < list.size(); j++)
          actions[(j + 2)] = ((MenuEntry)list.elementAt(j));
        setItemGroups(new MenuEntry[][] { {
            new MenuEntry(6, 117, 50, 10, location, true)
          }, actions, {
            new MenuEntry(68, 117, 52, 12295, 0, Flags.isEnabled(57))
          },
          entrys
        });
        updateHint();
        break;
      case 2:
        if (Flags.isEnabled(51) && unit.getSize() > 0 && unit.stock.max(0) > 0) {
          enterScreen(1);
          setItemGroups(new MenuEntry[][] { {}, {
              new MenuEntry(5, 117, 49, 12299, location, true)
          }, {}, {} });
          updateHint();
        }
        break;
    }
  }

  /**
   * Label text comes from attribute 0, except type 1, which uses 28; the icon comes from attribute
   * 2. The entry is enabled only when the type is unlocked at level x and the current player can
   * use its option. Every caller passes x = 0.
   */
  private static MenuEntry createItem(int type, int x, boolean action) {
    return new MenuEntry(type == 1 ? 28 : Flags.getAttribute(type, x, 0), 119, Flags.getAttribute(type, x, 2), 3, type, Flags.isUnlocked(type, x) && GameWorld.getCurrentPlayer().canUse(Flags.getOption(type, x)));
  }

  // drops the disabled entries from every group
  private static void setItemGroups(MenuEntry[][] items) {
    // Works on the outer array it is given. A group with no disabled entry keeps its own array;
    // any other group is replaced by a compacted copy in the same order, so [A, B(off), C] becomes
    // [A, C]. The result also becomes itemGroups.
    int j = items.length;
    while (--j >= 0) {
      MenuEntry[] group = items[j];
      int count = 0;
      for (int k = group.length; --k >= 0;) {
        if (group[k].isEnabled())
          count++;
      }
      if (count != group.length) {
        MenuEntry[] tmp = new MenuEntry[count];
        int k = 0;
        for (int l = 0; l < group.length; l++) {
          if (group[l].isEnabled())
            tmp[(k++)] = group[l];
        }
        items[j] = tmp;
      }
    }
    itemGroups = items;
  }

  /**
   * If groups are already shown they are pushed so that goBack can restore them. If none are shown
   * this is the first menu, so the stage switches to 3 and a popup is shown. The cursor always
   * returns to the title. Callers must assign the new itemGroups afterwards, since the push keeps
   * the old array.
   */
  private static void enterScreen(int type) {
    state = type;

    if (titleItem == null) {
      titleItem = new MenuEntry(200, 117, 16, 2, 0);
    }
    cursorCol = (cursorRow = 0);
    if (itemGroups != null) {
      if (history == null) {
        history = new Stack();
      }
      history.push(itemGroups);
    } else {
      HG.changeStage(3);
      Popups.show(HG.frameCounter, 25);
    }
    Cleanup.setMode((byte) 32);
  }

  /**
   * Restores the previous groups with the cursor on the title, or switches to stage 1 when there
   * is nothing to return to. The state field is left unchanged.
   */
  public static void goBack() {
    if (history == null || history.size() == 0) {
      HG.changeStage(1);

      return;
    }
    itemGroups = (MenuEntry[][])history.pop();
    cursorCol = (cursorRow = 0);
  }

  /**
   * Clearing itemGroups makes the next enterScreen treat its menu as the first one and switch to
   * stage 3 again. Clearing levels means initLevels must run before stages 9 or 10 are used.
   */
  public static void reset() {
    history = null;
    itemGroups = null;
    levels = null;

    Cleanup.clear();
  }

  /**
   * Stage 3 shows the selected entry's hint and stage 9 the description of the grid entry. Stage
   * 10 shows one of three texts, chosen by whether the slider is above, below or equal to the
   * current amount. Other stages leave the info line unchanged.
   */
  private static void updateHint() {
    switch (HG.getStage()) {
      case 3:
        Cleanup.showInfo(selectedItem().getHint());
        break;
      case 9:
        // Row-major index; column 2 of row 1 is index 5.
        int index = cursorCol + cursorRow * 3;
        int unit = levels.get(index);
        Cleanup.showInfo(Stats.getDescription(unit));
        break;
      case 10:
        int index2 = cursorCol + cursorRow * 3;
        int unit2 = levels.get(index2);
        int target = CheatCodes.amount(unit2);
        
        if (sliderValue > target)
          Cleanup.showInfo(TextResources.get(274));
        else if (sliderValue < target)
          Cleanup.showInfo(TextResources.get(276));
        else
          Cleanup.showInfo(TextResources.get(275));
        break;
    }
  }

  /**
   * The arm is chosen by which coordinate is non-zero and by its sign. For example, cursorRow -2
   * picks itemGroups[0][1] and cursorCol 1 picks itemGroups[1][0].
   */
  private static MenuEntry selectedItem() {
    MenuEntry item = null;
    if (cursorCol == 0 && cursorRow == 0)
      item = titleItem;
    else if (cursorRow < 0)
      item = itemGroups[0][(-cursorRow - 1)];
    else if (cursorCol > 0)
      item = itemGroups[1][(cursorCol - 1)];
    else if (cursorRow > 0)
      item = itemGroups[2][(cursorRow - 1)];
    else if (cursorCol < 0)
      item = itemGroups[3][(-cursorCol - 1)];
    return item;
  }

  /**
   * Returns true only when a case ends in an explicit return. Slider moves in stages 10 and 11,
   * unlisted keys and other stages all reach the final false.
   */
  public static boolean handleKey(int key, boolean repeat) {
    switch (HG.getStage()) {
      case 3:
        switch (key) {
          case 2:
            // Up is allowed when moving back toward the centre from the down arm, or outward along
            // the up arm until its last entry. The column is zeroed, so from a side arm Up jumps
            // straight to the first up entry. With two up entries the row goes 0, -1, -2 and then
            // stops.
            if (cursorRow > 0 || (itemGroups[0] != null && cursorRow > -itemGroups[0].length)) {
              cursorCol = 0;cursorRow -= 1;
              updateHint();
            }

            return true;
          case 5:
            // Mirror of the Up rule for the down arm.
            if (cursorRow < 0 || (itemGroups[2] != null && cursorRow < itemGroups[2].length)) {
              cursorCol = 0;cursorRow += 1;
              updateHint();
            }

            return true;
          case 3:
            // Same rule on the column axis for the left arm; the row is zeroed.
            if (cursorCol > 0 || (itemGroups[3] != null && cursorCol > -itemGroups[3].length)) {
              cursorRow = 0;cursorCol -= 1;
              updateHint();
            }

            return true;
          case 4:
            // Mirror of the Left rule for the right arm.
            if (cursorCol < 0 || (itemGroups[1] != null && cursorCol < itemGroups[1].length)) {
              cursorRow = 0;cursorCol += 1;
              updateHint();
            }

            return true;
          case 6:
          case 7:
            // At (0,0) selectedItem returns titleItem, so the title can be activated too.
            MenuEntry item = selectedItem();
            item.activate();
            Effects.play(25);

            return true;
          case 19:
            HG.changeStage(1);
            return true;
        }
        break;
      case 9:
        // Rows needed, rounded up; 7 entries give 3 rows.
        int listSize = (levels.size() + 3 - 1) / 3;
        switch (key) {
          case 2:
            if (cursorRow > 0) {
              cursorRow -= 1;
              updateHint();
            }

            return true;
          case 5:
            // Needs a row below and an entry in the same column there. With 7 entries the cursor
            // at (1,1) cannot move down, because index 7 is past the end.
            if (cursorRow < listSize - 1 && cursorCol + (cursorRow + 1) * 3 < levels.size()) {
              cursorRow += 1;
              updateHint();
            }

            return true;
          case 3:
            if (cursorCol > 0) {
              cursorCol -= 1;
              updateHint();
            }

            return true;
          case 4:
            // Needs a column to the right within the three and an entry there; the last row may be
            // partly filled.
            if (cursorCol < 2 && cursorCol + 1 + cursorRow * 3 < levels.size()) {
              cursorCol += 1;
              updateHint();
            }

            return true;
          case 6:
          case 7:
            HG.changeStage(10);
            int index = cursorCol + cursorRow * 3;
            int unit = levels.get(index);
            // The slider starts at the current amount, so confirming without moving it applies a
            // change of zero.
            sliderValue = CheatCodes.amount(unit);

            return true;
        }
        break;
      case 10:
        int index2 = cursorCol + cursorRow * 3;
        int unit2 = levels.get(index2);
        // step must be non-zero, because every slider update and cost below divides by it.
        int step = Stats.getStep(unit2);
        switch (key) {
          case 3:
            // Steps down, rounds to a multiple of step, then clamps at 0. With step 10, 35 becomes
            // 25 and then 20. Integer division truncates toward zero, so a small negative result
            // such as -2 rounds to 0.
            sliderValue -= step;
            sliderValue /= step;
            sliderValue *= step;

            if (sliderValue < 0)
              sliderValue = 0;
            updateHint();

            break;
          case 4:
            int target = CheatCodes.amount(unit2);
            int costForUpgrade = Stats.getCost(unit2, 3);
            int max = Stats.maxLevel;
            int gold = CheatCodes.amount(0);
            // The cap is the current amount plus what the code-0 amount buys at cost type 3 per
            // step, limited by Stats.maxLevel. Target 20, code-0 amount 50, step 10 and cost 25
            // give 20 + 50*10/25 = 40.
            int maximum = (target + gold * step / costForUpgrade) * step / step;
            int min = Math.min(max, maximum);

            // With step 10 and cap 40 the slider goes 20, 30, 40 and then stays at 40.
            sliderValue += step;
            sliderValue /= step;
            sliderValue *= step;

            if (sliderValue > min)
              sliderValue = min;
            updateHint();
            break;
          case 8:
            // The cursor is saved and put back after the stage change, so the grid reopens on the
            // same entry.
            int savedRow = cursorRow;
            int savedCol = cursorCol;
            HG.changeStage(9);
            cursorRow = savedRow;
            cursorCol = savedCol;
            updateHint();

            return true;
          case 6:
          case 7:
            // dir is the signed change. Cost type 4 applies to decreases and type 3 to increases,
            // and amount always has the opposite sign to dir. Value 20, slider 10, step 10, cost
            // 15 gives amount 15: 10 is spent from the entry and 15 is added. Slider 40 with cost
            // 25 gives amount -50: 20 is added to the entry and 50 is spent.
            int value = CheatCodes.amount(unit2);
            int dir = sliderValue - value;
            int amount = -dir * Stats.getCost(unit2, dir < 0 ? 4 : 3) / step;

            if (dir < 0) {
              // Codes from initLevels have zero low 16 bits, so OR-ing puts the count in the low
              // half. The plain amount carries no high half.
              CheatCodes.spend(unit2 | -dir);
              CheatCodes.add(amount);
            } else {
              CheatCodes.add(unit2 | dir);
              CheatCodes.spend(-amount);
            }

            int savedRow2 = cursorRow;
            int savedCol2 = cursorCol;
            HG.changeStage(9);
            cursorRow = savedRow2;
            cursorCol = savedCol2;
            updateHint();

            return true;
        }
        break;
      case 11:
        // Edits the selected path, or the selected unit when no path is selected.
        Actor actor = currentTarget();
        // value, the count already pending in stock, is the slider's floor. The ceiling is capped
        // by getSize unless the actor has a target or is in state 2.
        int value = actor.stock.get(actor, 0);
        int unloadable = actor.stock.max(0);
        int max = Math.min(actor.getSize(), value + unloadable);

        if (actor.target != null || actor.state == 2)
          max = unloadable + value;
        switch (key) {
          case 3:
            // Only fresh key presses move this slider, one unit per press.
            if (!repeat) {
              sliderValue -= 1;
              if (sliderValue < value)
                sliderValue = value;
            }
            break;
          case 4:
            if (!repeat) {
              sliderValue += 1;
              if (sliderValue > max)
                sliderValue = max;
            }
            break;
          case 8:
            HG.changeStage(1);

            return true;
          case 6:
          case 7:
            // The slider is a total of the held and pending counts, and the difference is applied
            // to the held count. With held 5 and pending 2, slider 4 removes 3 and slider 10 adds
            // 3.
            int current = actor.getCount(0);

            if (current + value > sliderValue)
              actor.removeCount(current + value - sliderValue, 0);
            else if (current + value < sliderValue) {
              actor.addCount(sliderValue - current - value, 0);
            }

            HG.changeStage(1);

            return true;
        }
        break;
    }

    return false;
  }

  /**
   * Draws a backdrop chosen by the selected entry, then the arms, title and cursor. Arm spacing is
   * scaled by (total - progress) / total, so entry k sits k+1 slots out at progress 0 and all
   * entries collapse onto the centre when progress equals total. total must be non-zero. The
   * cursor sprite is always placed at full spacing.
   */
  public static void paintMenu(Graphics g, int progress, int total) {
    MenuEntry selected = selectedItem();
    boolean bg = true;

    switch (selected.getKind()) {
      case 6:
        // Unpacks the location built in buildLevelMenu. It draws the current level's palette, then
        // the next level's palette offset by the difference in attribute 7 between the two levels.
        int location = selected.getValue();
        Path path = GameWorld.getCurrentPlayer().tileAt(location >> 16 & 0xFFFF, location & 0xFFFF);

        int[] palette = Flags.getPalette(path.type, path.level);
        Cleanup.drawBackdrop(g, palette, 0);
        Cleanup.drawBackdrop(g, Flags.getPalette(path.type, path.level + 1), Flags.getAttribute(path.type, path.level + 1, 7) - Flags.getAttribute(path.type, path.level, 7));
        break;
      case 9:
        int[] palette2 = Flags.palettes[selected.getValue()];
        Cleanup.drawBackdrop(g, palette2, 0);
        break;
      case 3:
        Cleanup.drawFrame(g, Flags.getText(selected.getValue(), 0), Flags.getAttribute(selected.getValue(), 0, 7));
        break;
      default:
        // State 1 draws the plain background and skips the overlay below; every other case keeps
        // the overlay.
        switch (state) {
          case 1:
            Cleanup.drawBackground(g);
            bg = false;
            break;
        }
        break;
    }

    if (bg) {
      Cleanup.drawOverlay(g);
    }
    
    int frameWidth = Screen.imageWidth(117);
    int frameHeight = Screen.imageHeight(117);

    int x = Screen.width / 2;
    // Centres vertically with room for two frame heights plus the height of image 9.
    int y = (Screen.height - (frameHeight << 1) - Screen.imageHeight(9)) / 2;

    // The slot pitch is the size of image 123; spacing is its excess over frame image 117.
    int spacingWidth = Screen.imageWidth(123) - frameWidth;
    int spacingHeight = Screen.imageHeight(123) - frameHeight;
    
    // the groups slide out from the centre while progress runs up to total
    for (int j = 4; --j >= 0;) {
      int frameX = x;
      int frameY = y;
      MenuEntry[] group;
      if ((group = itemGroups[j]) != null) {
        for (int k = 0; k < group.length; k++) {
          // Offsets accumulate per entry. With frame 30, spacing 4 and progress 0, entries sit 34,
          // 68 and 102 from the centre; at progress 5 of 10 each step is 17.
          frameX += (frameWidth + spacingWidth) * GameWorld.dxForDirection(j) * (total - progress) / total;
          frameY += (frameHeight + spacingHeight) * GameWorld.dyForDirection(j) * (total - progress) / total;

          Screen.drawSprite(g, frameX, frameY, 123);
        }
      }
    }
    Screen.drawSprite(g, x, y, 123);
    // A second pass paints the entries over the frames with the same offsets, so both loops must
    // stay in step.
    for (int j = 4; --j >= 0;) {
      int gx = x;
      int gy = y;
      MenuEntry[] group;
      if ((group = itemGroups[j]) != null) {
        for (int k = 0; k < group.length; k++) {
          MenuEntry item = group[k];
          
          gx += (frameWidth + spacingWidth) * GameWorld.dxForDirection(j) * (total - progress) / total;
          gy += (frameHeight + spacingHeight) * GameWorld.dyForDirection(j) * (total - progress) / total;

          item.paint(g, gx, gy);
        }
      }
    }

    // Painted after the arms so that it sits over the centre frame.
    titleItem.paint(g, x, y);

    Screen.drawSprite(g, x + (frameWidth + spacingWidth) * cursorCol, y + (frameHeight + spacingHeight) * cursorRow, 95, 16405);
    Icons.drawLeft(g, 121, 1);
    Icons.drawRight(g, 121, 2);
  }

  /**
   * Each code is a small number shifted left 16 bits, for example 131072 = 2 << 16. Level 0 gets
   * 1, 2, 4 and 5; levels 1 and 2 add 6; level 3 gets 1 to 7; any other level gets 1 to 8. The
   * method also resets the cursor and hint, which stage 9 relies on.
   */
  public static void initLevels() {
    IntList units = new IntList(9);
    Stats.setLevels(new int[] { 65537, 131075, 262152 });
    switch (GameWorld.level) {
      case 0:
        units.add(65536);
        units.add(131072);
        units.add(262144);
        units.add(327680);
        break;
      case 1:
        units.add(65536);
        units.add(131072);
        units.add(262144);
        units.add(327680);
        units.add(393216);
        break;
      case 2:
        units.add(65536);
        units.add(131072);
        units.add(262144);
        units.add(327680);
        units.add(393216);
        break;
      case 3:
        units.add(65536);
        units.add(131072);
        units.add(196608);
        units.add(262144);
        units.add(327680);
        units.add(393216);
        units.add(458752);
        break;
      default:
        units.add(65536);
        units.add(131072);
        units.add(196608);
        units.add(262144);
        units.add(327680);
        units.add(393216);
        units.add(458752);
        units.add(524288);
    }
    levels = units;

    cursorCol = (cursorRow = 0);
    updateHint();
  }

  public static void paintLevelList(Graphics g) {
    // Rows rounded up, as in handleKey.
    int listSize = (levels.size() + 3 - 1) / 3;
    int w = Screen.imageWidth(114);
    int h = Screen.imageHeight(114);
    int bw = Screen.imageWidth(173);
    int sw = bw + 6 + w;
    int gap = w / 2;
    int sh = h + gap;
    // Each cell is an icon of width w, a 6-pixel gap and a bar of width bw, with half an icon
    // width between cells and rows. With w 20 and bw 8, a cell is 34 wide, the gap is 10 and the
    // total width is 3*44 - 10 = 122.
    int tw = (sw + gap) * 3 - gap;
    int th = sh * listSize - gap;

    Renderer.paintFrame(g, false);

    // The top sprite is drawn only when the screen is not wider than it is tall.
    if (Screen.width <= Screen.height)
      Screen.drawSprite(g, Screen.width / 2, 0, 170);
    Screen.drawPanel(g, (Screen.width - tw) / 2, (Screen.height - th) / 2, tw, th, 7, 60, Screen.color(12));

    int y = (Screen.height - th) / 2;
    for (int r = 0; r < listSize; r++) {
      int x = (Screen.width - tw) / 2;
      for (int c = 0; c < 3; c++) {
        int index = c + r * 3;
        if (index < levels.size()) {
          int unit = levels.get(index);
          int icon = Stats.getIcon(unit);
          int val = CheatCodes.amount(unit);
          int r1 = x + w + 6;
          // Scales the amount to 30 pixels of Stats.maxLevel, which must be non-zero. The fill
          // grows upward from y + 31, so 50 of 100 fills 15 pixels starting at y + 16.
          int h1 = val * 30 / Stats.maxLevel;
          Screen.drawSprite(g, x, y, 114, icon);
          Screen.drawSprite(g, r1, y, 173);
          if (val > 0) {
            g.setColor(65280);
            g.fillRect(r1 + 1, y + 31 - h1, 4, h1);
          }
          if (c == cursorCol && r == cursorRow) {
            Screen.drawSprite(g, x + w / 2, y + h / 2, 171, 0, 3);
            Screen.drawSprite(g, r1 + bw / 2, y + h / 2, 172, 0, 3);
          }
          x += sw + gap;
        }
      }
      y += sh;
    }
    
    MenuManager.paintHud(g);
    Cleanup.drawOverlay(g);
    Icons.drawLeft(g, 121, 1);
    Icons.drawRight(g, 121, 2);
  }

  /**
   * Uses the same gold and cap formulas as handleKey stage 10, so the shown numbers match what
   * confirming applies.
   */
  public static void paintLevelDetail(Graphics g) {
    int index = cursorCol + cursorRow * 3;
    int unit = levels.get(index);
    int target = CheatCodes.amount(unit);
    int step = Stats.getStep(unit);
    int amount = sliderValue - target;
    int costUp = Stats.getCost(unit, 4);
    int costDown = Stats.getCost(unit, 3);
    // Positive when the slider is below the current amount (a refund at cost type 4) and negative
    // when it is above (a charge at cost type 3).
    int gold = -amount * (amount < 0 ? costUp : costDown) / step;
    int max = Math.min(Stats.maxLevel, (target + CheatCodes.amount(0) * step / costDown) * step / step);
    int rw = Screen.imageWidth(120);
    int r2w = Screen.imageWidth(7);
    int bh = Screen.imageHeight(116);
    int screenSpacing = Screen.imageHeight(114);
    int sw = Screen.width - rw * 3 - (r2w << 1) - 20;

    int texth = Screen.imageHeight(16);
    int barWidth = sw;
    int th = texth + screenSpacing + (bh << 1) + 30;
    int cy = (Screen.height - th) / 2;

    Renderer.paintFrame(g, false);

    Screen.drawPanel(g, r2w + 10, (Screen.height - th) / 2, Screen.width - 20 - (r2w << 1), th, 7, 60, Screen.color(12));
    Screen.drawSprite(g, Screen.width / 2, cy, 114, Stats.getIcon(unit), 17);
    Screen.drawSprite(g, Screen.width / 2, cy, 171, 0, 17);

    int contentTop = cy + (screenSpacing + 10);

    Screen.drawSprite(g, Screen.width / 2, contentTop + bh / 2, 116, 0, 3);
    // Shown in steps; slider 40 with step 10 displays 4.
    Screen.drawNumber(g, Screen.width / 2, contentTop + bh / 2, sliderValue / step, 3, 96);
    Screen.drawSprite(g, Screen.width / 2 + 33, contentTop + bh / 2, 174, 0, 3);

    int bcy = contentTop + (bh + 10);
    int bcx = (Screen.width - barWidth) / 2;
    Screen.drawBar(g, bcx, bcy + texth / 2, barWidth, 16);
    // A darker green marks the reachable cap, a bright green drawn over it marks the current
    // amount, and sprite 15 marks the slider. All three are scaled to Stats.maxLevel.
    g.setColor(32768);
    g.fillRect(bcx + 3, bcy + 3, (barWidth - 6) * max / Stats.maxLevel, texth - 6);
    g.setColor(65280);
    g.fillRect(bcx + 3, bcy + 3, (barWidth - 6) * target / Stats.maxLevel, texth - 6);
    Screen.drawSprite(g, bcx + 3 + (barWidth - 6) * sliderValue / Stats.maxLevel, bcy + texth / 2, 15);

    Screen.drawSprite(g, bcx - rw * 3 / 4, bcy + texth / 2, 120, 0);
    Screen.drawSprite(g, bcx + barWidth + rw * 3 / 4, bcy + texth / 2, 120, 1);

    int dcy = bcy + (texth + 10);

    Screen.drawSprite(g, Screen.width / 2, dcy + bh / 2, 116, 0, 3);
    Screen.drawNumber(g, Screen.width / 2, dcy + bh / 2, gold, 3, 96);
    Screen.drawSprite(g, Screen.width / 2 + 33, dcy + bh / 2, 175, 0, 3);

    MenuManager.paintHud(g);

    Cleanup.drawOverlay(g);
    Icons.drawLeft(g, 121, 1);
    Icons.drawRight(g, 121, 0);
  }

  /**
   * Prefers the selected path; the unit is used only when no path is selected.
   */
  private static Actor currentTarget() {
    Path path = Map.getSelectedPath();
    Unit unit = Map.selectedUnit();
    if (path != null) {
      return path;
    }
    return unit;
  }

  /**
   * Starts at the held count plus the pending stock, the same total that confirming compares
   * against, so confirming without moving changes nothing.
   */
  public static void syncSlider() {
    Actor actor = currentTarget();
    sliderValue = actor.getCount(0);
    sliderValue += actor.stock.get(actor, 0);
  }

  /**
   * Draws the stage 11 bar scaled to maxval, which must be non-zero. maxval is getSize, or free
   * plus pending space when the actor has a target or is in state 2. A darker fill shows pending
   * plus free space, a blinking fill held plus pending, the bright fill the held count, and a
   * marker sits at sliderValue.
   */
  public static void paintSlider(Graphics g) {
    Actor actor = currentTarget();
    int r1 = Screen.imageWidth(120);
    int r2 = Screen.imageWidth(120);
    int r3 = Screen.imageHeight(116);
    int r4 = Screen.imageHeight(15);
    // The panel height covers the title icon row, the bar and the number sprite.
    int r5 = r4 + r3 + r2;
    int sw = Math.max(Screen.width / 3, 50);
    int txth = Screen.imageHeight(16);
    int cx = (Screen.width - sw) / 2;
    int cy = (Screen.height - r5) / 2;
    int curval = actor.getCount(0);
    int maxval = actor.getSize();
    int freshSpace = actor.stock.max(0);
    int outSpace = actor.stock.get(actor, 0);
    if (actor.target != null || actor.state == 2) {
      maxval = freshSpace + outSpace;
    }
    Screen.drawPanel(g, cx - r1, cy, sw + (r1 << 1), r5, 7, 60, Screen.color(12));
    Screen.drawSprite(g, cx + sw / 2, cy + r2 / 2 - 2 + Screen.spriteInfo(15, 6), 114, 4, 3);
    int bcy = cy + r2 + r4 / 2;
    Screen.drawBar(g, cx, bcy, sw, 16);
    g.setColor(32768);
    g.fillRect(cx + 3, bcy + 3 - txth / 2, (sw - 6) * Math.min(outSpace + freshSpace, maxval) / maxval, txth - 6);
    g.setColor(53248);
    // the pending part blinks
    if (outSpace != 0 && (GameWorld.time >> 8 & 0x1) == 0) {
      // Shown only while bit 8 of GameWorld.time is clear, so it toggles every 256 time units.
      g.fillRect(cx + 3, bcy + 3 - txth / 2, (sw - 6) * (curval + outSpace) / maxval, txth - 6);
    }
    g.setColor(65280);
    g.fillRect(cx + 3, bcy + 3 - txth / 2, (sw - 6) * curval / maxval, txth - 6);
    Screen.drawSprite(g, cx + 3 + (sw - 6) * sliderValue / maxval, bcy, 15);
    Screen.drawSprite(g, cx - r1 * 3 / 4, bcy, 120, 0);
    Screen.drawSprite(g, cx + sw + r1 * 3 / 4, bcy, 120, 1);
    Screen.drawSprite(g, cx + sw / 2, bcy + r4, 116);
    Screen.drawNumber(g, cx + sw / 2, bcy + r4, sliderValue, 3, 96);
    Icons.drawLeft(g, 121, 1);
    Icons.drawRight(g, 121, 0);
  }
}
