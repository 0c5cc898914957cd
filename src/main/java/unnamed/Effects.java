package unnamed;

import game.HG;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds and music by id, read from the resource "/sfx/<id>.mid". One sound plays at a time.
 * Volumes come from the options: 4 = music, 5 = effects. A sound whose resource is missing is
 * skipped silently (none ships with the game).
 */
public final class Effects {

    /** Created players by id (Integer -> Player); ids without a resource map to Boolean.FALSE. */
    private static Hashtable players = new Hashtable();
    private static Player playing;
    private static int playingId = -1;
    private static int playingOption;
    private static boolean paused;

    /** Plays an effect at the effects volume (option 5). */
    public static void play(int id) {
        play(5, id);
    }

    /** Plays a sound at the volume of option volOption. */
    public static void play(int volOption, int id) {
        // Stopping first keeps to one sound at a time. A volume of 0 still silences the one
        // before.
        stop();
        int volume = HG.getOption(volOption);
        if (volume <= 0) {
            return;
        }
        Player p = player(id);
        if (p == null) {
            return;
        }
        playing = p;
        playingId = id;
        playingOption = volOption;
        applyVolume();
        try {
            p.start();
        } catch (Exception e) {
            // A failed start leaves nothing counted as playing.
            playing = null;
            playingId = -1;
        }
    }

    private static Player player(int id) {
        Integer key = new Integer(id);
        Object cached = players.get(key);
        if (cached instanceof Player) {
            return (Player) cached;
        }
        // Boolean.FALSE marks an id already tried and failed, so its resource is never read again.
        if (cached != null) {
            return null;
        }
        Player p = null;
        try {
            InputStream in = Effects.class.getResourceAsStream("/sfx/" + id + ".mid");
            if (in != null) {
                p = Manager.createPlayer(in, "audio/midi");
                // Realizing and prefetching on first use lets later plays of the cached player
                // start at once.
                p.realize();
                p.prefetch();
            }
        } catch (Exception e) {
            p = null;
        }
        // A Hashtable cannot hold null values, so a failed id is stored as Boolean.FALSE.
        players.put(key, p == null ? (Object) Boolean.FALSE : p);
        return p;
    }

    /** Sets the playing sound's volume from its option. */
    static void applyVolume() {
        if (playing == null) {
            return;
        }
        VolumeControl vc = (VolumeControl) playing.getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(HG.getOption(playingOption));
        }
    }

    private static void stop() {
        if (playing != null) {
            try {
                playing.stop();
                // Rewinds, so the next play of the same cached player starts from the beginning.
                playing.setMediaTime(0);
            } catch (Exception e) {
            }
        }
        playing = null;
        playingId = -1;
        paused = false;
    }

    public static void pause() {
        if (playing != null && playing.getState() == Player.STARTED) {
            try {
                playing.stop();
                // Set only when the stop went through, so resume never restarts a sound that was
                // not paused.
                paused = true;
            } catch (Exception e) {
            }
        }
    }

    public static void resume() {
        if (paused && playing != null) {
            paused = false;
            try {
                playing.start();
            } catch (Exception e) {
            }
        }
    }

    /** Stops the sound playing (before a load). */
    public static void reset() {
        stop();
    }

    /** Stops and frees every player, so new volumes take effect. */
    public static void clear() {
        stop();
        // Closed players cannot be started again, so the cache is emptied as well.
        java.util.Enumeration e = players.elements();
        while (e.hasMoreElements()) {
            Object p = e.nextElement();
            if (p instanceof Player) {
                ((Player) p).close();
            }
        }
        players.clear();
    }

    /** Id of the sound playing, or -1. A paused sound still counts. */
    public static int current() {
        if (playing != null && (paused || playing.getState() == Player.STARTED)) {
            return playingId;
        }
        return -1;
    }
}
