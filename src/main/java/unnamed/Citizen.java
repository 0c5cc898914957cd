package unnamed;

/**
 * A person of a town: a resident of a home (Cell.citizens) or the worker of a producing building
 * (Cell.specialists). GameWorld ages them daily: a resident's level counts days up to 30; a worker
 * whose flags hold 0x80 (its building is not frozen) gains a level a day up to 10 and value is the
 * frame of its sprite `type` it has reached, otherwise both start again from 0.
 */
public final class Citizen {
    public int level;
    public int flags;
    public int value;
    public int type;
    /** The building the citizen belongs to. */
    Path home;

    /**
     * level, flags and value start at 0 and are filled in as GameWorld ages the citizen.
     */
    Citizen(int type, Path home) {
        this.type = type;
        this.home = home;
    }
}
