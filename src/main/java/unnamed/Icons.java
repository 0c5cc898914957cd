package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Soft-key labels and HUD icons.
 */
public final class Icons {

    /** A sprite in the left soft-key slot (bottom-left corner). */
    public static void drawLeft(Graphics g, int spr, int frame) {
        // The sprite's bottom-left corner is anchored to the screen's bottom-left, whatever the
        // sprite's size.
        Screen.drawSprite(g, 0, Screen.height, spr, frame, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** A sprite in the right soft-key slot (bottom-right corner). */
    public static void drawRight(Graphics g, int spr, int frame) {
        Screen.drawSprite(g, Screen.width, Screen.height, spr, frame, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * A gauge at (x, y) top-left: the empty sprite, then the full one clipped to value/max of its
     * width (empty when max is 0).
     */
    public static void drawGauge(Graphics g, int x, int y, int value, int max, int emptySpr, int fullSpr) {
        Screen.drawSprite(g, x, y, emptySpr, 0, Graphics.TOP | Graphics.LEFT);
        if (max <= 0 || value <= 0) {
            return;
        }
        // The value is capped at max, so the clip never exceeds the sprite; e.g. a 40-pixel sprite
        // at 3 of 4 shows 30 pixels.
        int w = Screen.imageWidth(fullSpr) * Math.min(value, max) / max;
        // The clip is saved because clipRect only narrows it; setClip restores it for what is
        // drawn next.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, Screen.imageHeight(fullSpr));
        Screen.drawSprite(g, x, y, fullSpr, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
