package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The resource store and the one countdown. Resources 0 to 8 are kept here, 0 being gold; a value
 * is packed as resource << 16 | amount, and a key is resource << 16 (0 for gold).
 * <p>
 * The countdown is armed by {@link #startCountdown(int)} and counted down by one each simulation
 * step; {@link #getState(int)} is 0 while it is armed (also once it has run out) and 1 while none
 * is armed.
 */
public final class CheatCodes {
    /**
     * Resources 0 to 8. A packed value or key naming a resource above 8 indexes past the arrays
     * and throws.
     */
    private static final int COUNT = 9;

    /**
     * setResources replaces this array, so no caller may keep a reference to it.
     */
    private static int[] stock = new int[COUNT];
    /** Stock at the start of the current day, for the change shown by showMenu. */
    private static int[] opening = new int[COUNT];
    /**
     * Once set, only reset clears it. A countdown that has run out stays armed.
     */
    private static boolean armed;
    private static int remaining;

    /**
     * A new game's store: 1000 gold and nothing else (the numbered levels set their own stock;
     * the level -1 game keeps this one). The countdown is disarmed.
     */
    public static void reset() {
        setResources(new int[] { 1000 });
        armed = false;
        remaining = 0;
    }

    /**
     * Sets the listed packed amounts; every resource not listed is set to 0.
     */
    public static void setResources(int[] packed) {
        // A fresh array, so every resource not listed reads 0.
        stock = new int[COUNT];
        for (int i = 0; i < packed.length; i++) {
            // Only the low 16 bits are the amount, so one entry sets at most 65535. A resource
            // listed twice keeps its last amount.
            stock[packed[i] >>> 16] = packed[i] & 0xFFFF;
        }
        // The day's change starts at 0 from the stock just set.
        prepare();
    }

    /**
     * Starts the day's record of the stock (on entering a level).
     */
    public static void prepare() {
        // A copy rather than a shared array, so later changes to stock show up as change in
        // showMenu.
        System.arraycopy(stock, 0, opening, 0, COUNT);
    }

    /**
     * One simulation step: the countdown, while armed, goes down by one until it reaches 0.
     */
    public static void update() {
        // It stops at 0 but stays armed, so getState keeps returning 0.
        if (armed && remaining > 0) {
            remaining--;
        }
    }

    public static int amount(int key) {
        return stock[key >>> 16];
    }

    public static void add(int packed) {
        // There is no upper cap. Amounts above 65535 can only arrive through several adds.
        stock[packed >>> 16] += packed & 0xFFFF;
    }

    /**
     * Takes the amount off; gold may go below zero.
     */
    public static void spend(int packed) {
        stock[packed >>> 16] -= packed & 0xFFFF;
    }

    public static boolean canAfford(int packed) {
        // For example, 2 << 16 | 50 asks whether resource 2 holds at least 50.
        return stock[packed >>> 16] >= (packed & 0xFFFF);
    }

    /**
     * Closes the day: the stock now is the next day's opening stock.
     */
    public static void endDay() {
        prepare();
    }

    /**
     * The stock menu of pause code 78625: one line per resource with its amount and its change
     * since the day began.
     */
    public static void showMenu() {
        Quest q = new Quest();
        for (int r = 0; r < COUNT; r++) {
            int change = stock[r] - opening[r];
            // A negative change brings its own minus sign. Zero and gains get "+", so 120 against
            // an opening of 100 shows "120 +20".
            q.setMessage(Stats.getDescription(r << 16) + " " + stock[r] + (change < 0 ? " " : " +") + change, 1, (byte) 0, 1, 0, 0);
        }
        Dialogs.show(q);
    }

    /**
     * Arms the countdown with n steps.
     */
    public static void startCountdown(int n) {
        armed = true;
        remaining = n;
    }

    /**
     * Arms the countdown again with n steps.
     */
    public static void resetTimer(int n) {
        startCountdown(n);
    }

    /**
     * 0 while the countdown is armed, 1 while none is; the key is not used (there is one
     * countdown).
     */
    public static int getState(int key) {
        return armed ? 0 : 1;
    }

    /**
     * Steps left on the countdown; 0 once it has run out.
     */
    public static int getRemaining(int key) {
        return remaining;
    }

    /**
     * The order must match load: 9 stock ints, the armed flag, then remaining. The opening stock
     * is not part of it.
     */
    public static void save(DataOutputStream out) throws IOException {
        for (int r = 0; r < COUNT; r++) {
            out.writeInt(stock[r]);
        }
        out.writeBoolean(armed);
        out.writeInt(remaining);
    }

    public static void load(DataInputStream in) throws IOException {
        for (int r = 0; r < COUNT; r++) {
            // Changing COUNT changes how many ints are read, so older saves would no longer line
            // up.
            stock[r] = in.readInt();
        }
        armed = in.readBoolean();
        remaining = in.readInt();
    }

    private CheatCodes() {
    }
}
