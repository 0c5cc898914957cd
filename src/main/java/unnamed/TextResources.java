package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Game texts by id. No text ships with the game: a text is a placeholder naming its id.
 */
public final class TextResources {

    /**
     * The text is "#" and the id, so get(68) gives "#68".
     */
    public static String get(int id) {
        return "#" + id;
    }

    /**
     * Splits s into lines at '\n' and, where a line is wider than width, at spaces. A single word
     * wider than width gets a line of its own.
     */
    public static String[] wrap(String s, Font f, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            // The part after the last '\n' is wrapped too, so "a\nb" gives two lines and a
            // trailing '\n' gives an empty last line.
            int nl = s.indexOf('\n', start);
            wrapLine(nl < 0 ? s.substring(start) : s.substring(start, nl), f, width, lines);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapLine(String p, Font f, int width, Vector lines) {
        // A line that fits, including an empty one, is added whole without entering the loop.
        while (f.stringWidth(p) > width) {
            // the last space that keeps the head within width, else the first space
            int cut = -1;
            int space = p.indexOf(' ');
            while (space >= 0 && f.stringWidth(p.substring(0, space)) <= width) {
                cut = space;
                space = p.indexOf(' ', space + 1);
            }
            // No head fits, so cut at the first space: an over-wide first word gets its own line.
            if (cut < 0) {
                cut = space;
                if (cut < 0) {
                    // A line with no space left is added whole, even when wider than width.
                    break;
                }
            }
            lines.addElement(p.substring(0, cut));
            // cut + 1 drops the space the line broke at.
            p = p.substring(cut + 1);
        }
        lines.addElement(p);
    }
}
