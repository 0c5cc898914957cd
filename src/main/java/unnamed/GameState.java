package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Logo screen with the sound question (HG state 8) and the exit screen (state 11).
 * logoShowing stays true while the logo and the question are up; update() clears it once the
 * question is answered, which makes HG start the boot load. HG answers the question: key 8
 * turns music on, key 7 off, and both clear musicPending.
 */
public final class GameState {

    /** Ms the logo shows before the sound question. */
    private static final int LOGO_TIME = 2000;
    /** Text of the sound question. */
    private static final int TEXT_SOUND = 257;
    /** Text of the exit screen. */
    private static final int TEXT_EXIT = 258;

    /** True: exit quits at once, without the exit screen. */
    public static boolean exitFlag = false;
    public static boolean logoShowing;
    /** True while the sound question waits for an answer. */
    public static boolean musicPending;
    public static boolean loopMusic;
    public static int musicVolume;
    /** Address opened from the exit screen: the MIDlet-Info-URL application property. */
    public static String url;

    /** 0 logo, 1 question, 2 done, 3 exit screen. */
    private static int mode;
    private static int start;
    private final int width;
    private final int height;

    public GameState(int w, int h, MIDlet m) {
        width = w;
        height = h;
        // This is null when the property is absent, and then the exit screen offers no address
        // key.
        url = m.getAppProperty("MIDlet-Info-URL");
        logoShowing = true;
        musicPending = false;
        mode = 0;
        // The logo's LOGO_TIME counts from the moment this screen is built.
        start = HG.frameCounter;
    }

    /** One logo frame: the logo for LOGO_TIME, then the question until it is answered. */
    public void update() {
        switch (mode) {
            case 0:
                // Compared by difference, so the test holds across a wrap of frameCounter.
                if (HG.frameCounter - start >= LOGO_TIME) {
                    mode = 1;
                    // From here HG treats keys 7 and 8 as the answer. Until one clears this flag,
                    // mode stays 1.
                    musicPending = true;
                }
                break;
            case 1:
                if (!musicPending) {
                    mode = 2;
                    // Clearing logoShowing is what makes HG start the boot load, and it happens
                    // only after the answer.
                    logoShowing = false;
                }
                break;
        }
    }

    /** The logo screen is over: from now on paint shows nothing until enter(3). */
    public void prepare() {
        // Mode 2 has no case in paint, so nothing is drawn.
        mode = 2;
    }

    public static void enter(int m) {
        mode = m;
    }

    public void paint(Graphics g) {
        switch (mode) {
            case 0:
                // the logo is art that does not ship: its placeholder outline
                g.setColor(Screen.color(1));
                // The -1 keeps the outline inside a box of exactly width / 2 by height / 3.
                g.drawRect(width / 4, height / 3, width / 2 - 1, height / 3 - 1);
                break;
            case 1:
                drawText(g, TextResources.get(TEXT_SOUND), Screen.color(1));
                // left soft key (7) = off, right soft key (8) = on
                Icons.drawLeft(g, 121, 3);
                Icons.drawRight(g, 121, 5);
                break;
            case 3:
                drawText(g, TextResources.get(TEXT_EXIT), Screen.color(0));
                // left soft key (7) opens the address and quits, right (8) quits
                if (url != null) {
                    Icons.drawLeft(g, 121, 1);
                }
                Icons.drawRight(g, 121, 2);
                break;
        }
    }

    private void drawText(Graphics g, String text, int color) {
        // Leaves 10 px on each side.
        String[] lines = TextResources.wrap(text, Screen.font(1), width - 20);
        int lineHeight = Screen.fontHeight(1);
        // Centres the block vertically. For example, height 200 and 3 lines of 15 px start at y
        // 77.
        int y = (height - lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
            Screen.drawText(g, width / 2, y, lines[i], 1, Graphics.TOP | Graphics.HCENTER, 0, color, color);
            y += lineHeight;
        }
    }
}
