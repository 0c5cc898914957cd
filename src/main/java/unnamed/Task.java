package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One tutorial objective. The top nibble of kind picks what is watched; value is the goal (a
 * building type, a key, a packed resource<<16|amount, a count or a rank) and extra carries an
 * Integer where the kind needs a second number (a citizen class or a unit kind).
 * <p>
 * Kinds: 0x1000 build one building of type value; 0x3000 press key value (0 = any key); 0x4000
 * hold an amount of a resource; 0x5000 have value citizens of class extra in the human's towns;
 * 0x6000 reach rank value (town, or the human's best town); 0x7000 make value units of kind extra
 * at a storage; 0x8000 produce an amount of a resource (resource 0: daily net income of at least
 * the amount); 0xA000 a unit walks into a town from elsewhere; 0xB000 at most value units in the
 * human's towns.
 * Kinds counted from events (0x1000, 0x3000, 0x7000, 0x8000 goods, 0xA000) keep their progress,
 * so once done they stay done; the others are read from the world each time.
 */
public final class Task {
    private int kind;
    private int textId;
    private int template;
    private Cell town;
    private int value;
    private Object extra;
    // events counted so far, for the event-driven kinds
    private int progress;

    public Task(int kind, int textId, int template, int value, Object extra) {
        this(kind, textId, template, null, value, extra);
    }

    public Task(int kind, int textId, int template, Cell town, int value, Object extra) {
        this.kind = kind;
        this.textId = textId;
        this.template = template;
        this.town = town;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Reads what save() wrote; the towns must already be loaded, as the town is stored by index.
     */
    public Task(DataInputStream stream) throws IOException {
        kind = stream.readInt();
        textId = stream.readInt();
        template = stream.readInt();
        value = stream.readInt();
        // The byte is read signed. -1, or any other negative value, leaves town null.
        int index = stream.readByte();
        if (index >= 0) {
            town = GameWorld.getPlayer(index);
        }
        if (stream.readBoolean()) {
            // Kinds 0x5000 and 0x7000 cast extra to Integer, so they need the flag set.
            extra = new Integer(stream.readInt());
        }
        progress = stream.readInt();
    }

    /**
     * Layout: kind, textId, template, value, town index byte (-1 none), extra flag (+ int), progress.
     */
    public void save(DataOutputStream stream) throws IOException {
        stream.writeInt(kind);
        stream.writeInt(textId);
        stream.writeInt(template);
        stream.writeInt(value);
        // writeByte keeps only the low 8 bits. An index above 127 reads back negative, and the
        // task loads with no town.
        stream.writeByte(town == null ? -1 : GameWorld.indexOf(town));
        stream.writeBoolean(extra != null);
        if (extra != null) {
            stream.writeInt(((Integer) extra).intValue());
        }
        stream.writeInt(progress);
    }

    public boolean isSatisfied() {
        // 0xB000 is a limit, every other kind a goal to reach
        if ((kind & 0xF000) == 0xB000) {
            // A limit is met at or below its target, and a goal at or above it.
            return current() <= target();
        }
        return current() >= target();
    }

    /**
     * Map passes every key code, with action 0; code 0 comes with any key, so a value of 0 is
     * met by any key press.
     */
    public void handleKey(int key, int action) {
        if ((kind & 0xF000) == 0x3000 && key == value) {
            // Progress 1 equals the target for 0x3000, and nothing ever sets it back.
            progress = 1;
        }
    }

    /**
     * Events: a placed Path (0x1000), a Unit just made at a storage and in no town yet (0x7000)
     * or one that has walked into a town (0xA000).
     */
    public void handleEvent(Notice n) {
        switch (kind & 0xF000) {
        case 0x1000:
            if (n instanceof Path && ((Path) n).type == value) {
                count(1);
            }
            break;
        case 0x7000:
            // extra must be an Integer here, otherwise the cast throws.
            if (n instanceof Unit && ((Unit) n).cell == null && ((Unit) n).kind == ((Integer) extra).intValue()) {
                count(1);
            }
            break;
        case 0xA000:
            if (n instanceof Unit && ((Unit) n).cell == town) {
                count(1);
            }
            break;
        }
    }

    /**
     * Called once per production of a Path: counts what it made when it is the resource asked for.
     */
    public void handleTick(Notice n) {
        // Resource 0 (gold) is skipped, because current() reads it from daily income.
        if ((kind & 0xF000) == 0x8000 && (value >>> 16) != 0 && n instanceof Path) {
            Path path = (Path) n;
            if (path.stat(4) == value >>> 16) {
                // stat(4) is the resource made, and stat(5) is the amount added to progress.
                count(path.stat(5));
            }
        }
    }

    /**
     * Appends one line: the goal template, the subject (building or resource name), the town for
     * town tasks and the progress "n/target". HUD tasks are marked with a leading '+'.
     */
    public void appendTo(Quest msg, boolean hud) {
        StringBuffer line = new StringBuffer();
        if (hud) {
            line.append("+ ");
        }
        line.append(TextResources.get(template)).append(' ').append(TextResources.get(textId));
        if (town != null) {
            line.append(' ').append(TextResources.get(town.nameId));
        }
        int reached = current();
        // goals show at most their target; a limit (0xB000) shows the real count
        if ((kind & 0xF000) != 0xB000) {
            // For example, 13 reached on a goal of 10 shows 10/10.
            reached = Math.min(reached, target());
        }
        line.append(' ').append(reached).append('/').append(target());
        msg.setMessage(line.toString(), 1, (byte) 0, 1, 0, 0);
    }

    private void count(int amount) {
        // Progress is capped at the target, so an event kind that is done stays done. For example,
        // 45 of 50 plus 10 gives 50.
        if (progress < target()) {
            progress = Math.min(progress + amount, target());
        }
    }

    private int target() {
        switch (kind & 0xF000) {
        case 0x1000:
        case 0x3000:
        case 0xA000:
            return 1;
        case 0x4000:
        case 0x8000:
            // The low 16 bits hold the amount. For example, 0x3001E means 30 of resource 3.
            return value & 0xFFFF;
        default:
            // Kinds 0x5000, 0x6000, 0x7000 and 0xB000 use the whole value.
            return value;
        }
    }

    /**
     * What the task has reached now: the event count, or the live amount from the world.
     */
    private int current() {
        int i;
        int total = 0;
        switch (kind & 0xF000) {
        case 0x4000:
            // The key keeps the resource bits and clears the amount bits, matching the resource <<
            // 16 keys of Stats.
            return CheatCodes.amount(value & 0xFFFF0000);
        case 0x5000:
            int cls = ((Integer) extra).intValue();
            for (i = GameWorld.getPlayerCount(); --i >= 0;) {
                Cell cell = GameWorld.getPlayer(i);
                // Only towns with controlType 0 count toward the human total.
                if (cell.controlType == 0) {
                    total += cell.classStats[cls][0];
                }
            }
            return total;
        case 0x6000:
            if (town != null) {
                // A task bound to a town reads only that town's rank.
                return town.rank;
            }
            for (i = GameWorld.getPlayerCount(); --i >= 0;) {
                Cell cell = GameWorld.getPlayer(i);
                if (cell.controlType == 0) {
                    // total starts at 0, so with no human town the rank reached is 0.
                    total = Math.max(total, cell.rank);
                }
            }
            return total;
        case 0x8000:
            // gold is not produced by buildings: its goal is a daily net income
            if ((value >>> 16) == 0) {
                // This value can be negative when upkeep exceeds income.
                return GameWorld.income - GameWorld.upkeepCost;
            }
            return progress;
        case 0xB000:
            for (i = Cell.getUnits().size(); --i >= 0;) {
                Unit unit = (Unit) Cell.getUnits().elementAt(i);
                // Units in no town are not counted toward the limit.
                if (unit.cell != null && unit.cell.controlType == 0) {
                    total++;
                }
            }
            return total;
        default:
            return progress;
        }
    }
}
