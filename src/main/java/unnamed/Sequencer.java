package unnamed;

import game.HG;

import java.util.Vector;

/*
 *  A self driving sequencer.
 */
public final class Sequencer {

    /*
     *  Current value from the sequence. This will change with the interval
     *  defined in the sequence.
     *
     *   A negative interval means a random interval up to that value.
     *   0 interval means the last value to repeat indefinitely
     *
     */
    public int value;
    private int[] pattern;
    private int index;
    private int deadline;
    
    /**
     * If the sequencer uses the alternate time
     */
    private boolean useAltTimer = false;

    /**
     *  Predefined sequence types.
     */
    public static int[] idleSeq, runSeq, spinSeq, walkSeq, attackSeq, altSeq,
    dxSeq, dySeq, dzSeq, jumpSeq, turnLeftSeq, turnRightSeq, slowSeq,
    slowAltSeq, fastSeq, longSeq;

    private static void initSequences()    {
        turnLeftSeq = new int[]{
            0, 90,
            1, 90,
            2, 90,
        };
        turnRightSeq = new int[]{
            0, 90,
            1, 90,
            2, 90,
            3, 90,
        };
        slowSeq = new int[]{
            0, 180,
            1, 180,
        };
        slowAltSeq = new int[]{
            0, 180,
            1, 180,
            2, 180,

        };
        fastSeq = new int[]{
            0, 180,
            1, 180,
            2, 180,
            3, 180,
        };
        longSeq = new int[]{
            0,  90,
            1,  90,
            2,  90,
            3,  90,
            4,  90,
            5,  90,
            6,  90,
            7,  90,

        };
        idleSeq = new int[]{
            0, 90,
            1, 90,
            2, 90,
            3, 90,
        };
        runSeq = new int[]{
            0, 360,
            1, 90,
            0, 90,
            2, -270,
            2, 90,
            1, 90,
            2, -270,
            2, 90,
            1, 90,
            0, 90,
            1, 90,
        };
        spinSeq = new int[]
        {
            16,    360, 17,     90, 16,     90, 18,   -270,
            18,     90, 17,     90, 18,   -270, 18,     90,
            17,     90, 16,     90, 17,     90
        };
        walkSeq = new int[]{
            0, 90,
            1, 90,
            0, 90,
            2, -180,
            2, 90,
            1, 90,
            2, -180,
            2, 90,
            1, 90,
            0, 90,
            1, 90,
        };

        
        // The closing (-1, 0) pair holds the value -1 for good once the jump frames have played.
        jumpSeq = new int[] {
        	0, 90, 
        	1, 90, 
        	2, 90,
        	3, 90,
        	4, 90,
        	5, 90,
        	-1, 0
        };

        attackSeq = new int[]{
        	32, 1350,
        	48, 1350,
        	0, 1350,
        	48, 1350,
        	32, 1350,
        	16, 1350,
        	0, 1350,
        	16, 1350,
        };
        // Shares the slowSeq array, so setSequence sees the two as the same pattern.
        altSeq = slowSeq;

        // Each step first waits a random time and then a fixed time on the same value, so steps
        // fall out of step between instances.
        dxSeq = new int[]{
            0, -Timings.DX_RANDOM_DELAY,
            0, Timings.DX_DELAY,
            1, -Timings.DX_RANDOM_DELAY,
            1, Timings.DX_DELAY,
            2, -Timings.DX_RANDOM_DELAY,
            2, Timings.DX_DELAY,
            3, -Timings.DX_RANDOM_DELAY,
            3, Timings.DX_DELAY,
        };
        dySeq = new int[]{
            0, -Timings.DY_RANDOM_DELAY,
            0, Timings.DY_DELAY,
            1, -Timings.DY_RANDOM_DELAY,
            1, Timings.DY_DELAY,
            2, -Timings.DY_RANDOM_DELAY,
            2, Timings.DY_DELAY,
            3, -Timings.DY_RANDOM_DELAY,
            3, Timings.DY_DELAY,
        };
        dzSeq = new int[]{
            0, -Timings.DZ_RANDOM_DELAY,
            0, Timings.DZ_DELAY,
            1, -Timings.DZ_RANDOM_DELAY,
            1, Timings.DZ_DELAY,
            2, -Timings.DZ_RANDOM_DELAY,
            2, Timings.DZ_DELAY,
            3, -Timings.DZ_RANDOM_DELAY,
            3, Timings.DZ_DELAY,
        };
    }

    /**
     *  List of all created sequencers
     */
    private static Vector instances = new Vector(32, 16);

    /**
     *  Alters the state of all active sequences
     */
    public static void tickAll() {
        Sequencer seq;
        // Ticks every registered sequencer, including those without a pattern, which return at
        // once.
        for (int i = 0; i < instances.size(); i++) {
            seq = (Sequencer) instances.elementAt(i);
            seq.tick();
        }
    }

    /**
     * Alters the state of the instance.
     */
    public final void tick() {
        // A sequencer with no pattern never moves; advance() has already set value 0 and an
        // endless deadline.
        if (pattern == null) {
            return;
        }
        // Has the latest value expired?
        if (deadline < this.now()) {
            // Entries are (value, interval) pairs, so the index steps by two and wraps to the
            // first pair after the last one; a pattern of odd length would read past its end.
            index = (index + 2) % pattern.length;
            this.advance();
        }
    }

    /**
     * Sets a sequence pattern for this instance. If the new sequence
     * is the same as the old one and still running, this does nothing.
     *
     * @param pattern
     */
    public final void setSequence(int[] pattern) {
        // if same sequence as old sequence, return
        if (this.pattern == pattern && this.deadline != Integer.MAX_VALUE) {
            return;
        }
        this.pattern = pattern;
        this.index = 0;
        this.advance();
    }

    /**
     * Advances the internal sequencer state.
     */
    private final void advance() {
        // if an empty sequence, reset all values
        if (this.pattern == null) {
            this.index = 0;
            this.value = 0;
            this.deadline = Integer.MAX_VALUE;
            return;
        }
        // Index must be even and below the length; the interval is read from the slot after the
        // value.
        this.value = this.pattern[this.index];
        int interval = this.pattern[this.index + 1];
        // A zero interval holds this value.
        if (interval == 0) {
            // Integer.MAX_VALUE is never below now(), so tick() never advances this pattern again;
            // setSequence treats it as "not running".
            this.deadline = Integer.MAX_VALUE;
            return;
        }

        // If it's an exact value, timer ends when elapsed time = interval
        if (interval > 0) {
            this.deadline = now() + interval;
            return;
        }
        // interval is negative, use random interval up to that value
        this.deadline =  (now()) + MathUtil.random(Math.abs(interval));
    }

    /**
     *  Randomizes the index position.
     */
    public final void randomizeIndex() {
        // If not empty sequence, get random index
        if (this.pattern != null) {
            // Halving and shifting left clears the low bit, so the index always lands on a value
            // slot, never on an interval.
            this.index = (MathUtil.random(0x7fffffff) / 2) << 1;
            this.index %= this.pattern.length;
        }
        this.advance();
    }

    /**
     * Current time, from the game world clock or the frame counter.
     */
    private final int now() {
    	if (useAltTimer) 
    		return GameWorld.time;
        return HG.frameCounter;
    }

    /**
     * Halt sequencer at its current value.
     */
    public final void stop() {
        // Keeps the current value; a later setSequence with the same array restarts it from the
        // start.
        this.deadline = Integer.MAX_VALUE;
    }

    /**
     *  Creates a new instance of Sequencer
     */
    public Sequencer() {
        // Every instance stays in the static list until unregister() or unregisterAll(), so every
        // instance is ticked by tickAll().
        instances.addElement(this);

        // Initialises global sequences
        if (idleSeq == null) {
            initSequences();
        }
    }
    
    public Sequencer(boolean altTimer) {
    	instances.addElement(this);
        if (idleSeq == null) {
            initSequences();
        }
        // Sets the alternate clock whatever the argument is.
        this.useAltTimer = true;
    }
    

    /**
     *  Creates a new instance of Sequencer
     */
    public Sequencer(int[] sequence) {
        instances.addElement(this);

        if (idleSeq == null) {
            initSequences();
        }
        // Runs after the static sequences exist, so a static pattern such as idleSeq passed in
        // here is not null.
        setSequence(sequence);
    }

    /**
     * Removes this instance from the list of instances.
     */
    public final void unregister() {
        instances.removeElement(this);
    }

    /**
     * removes all instances from list.
     */
    public static void unregisterAll() {
        instances.removeAllElements();
    }
}
