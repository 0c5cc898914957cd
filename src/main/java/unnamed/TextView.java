/*
 * A widget that shows a string, wrapped to the owner panel's content width in measure and drawn
 * through the owner's drawLines. Constructors taking a string id look up the text with
 * TextResources.get, and otherwise default to align 4 and style 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextView extends Widget {

    protected String text;
    protected String[] lines;

    // Styling
    protected byte align, style;
    protected byte color = 0;
    /**
     * Default colour value, which setStyle can replace.
     */
    protected int fontId = Screen.color( 21 );
    protected int offset = 0;

    public TextView(	) {
    	
    }
    public TextView(int stringId) {
        this(stringId, 4);
    }

    private TextView(int stringId, int align) {
        this(stringId, 4, 1);
    }

    public TextView(int stringId, int align, int style) {
        this(TextResources.get(stringId), align, style);
    }

    public TextView(String text) {
        this(text, 4);
    }

    public TextView(String text, int align) {
        this(text, align, 1);
    }

    public TextView(String text, int align, int style) {
        this.text = text;
        this.align = (byte) align;
        this.style = (byte) style;
    }

    /**
     * Overrides the colour, font value and offset passed to drawLines.
     */
    public final void setStyle(byte color, int fontId, int offset) {
        this.color = color;
        this.fontId = fontId;
        this.offset = offset;
    }

    /**
     * Needs setOwner to have been called, since the wrap width comes from owner.
     */
    public void measure() {
        // Height is the line count times the font height, so 3 lines at 12 pixels give 36.
        lines = TextResources.wrap(text, Screen.font(style), owner.contentWidth);
        // The height of the text in pixels.
        height = lines.length * Screen.fontHeight(style);
    }

    public void paint(Graphics g) {
        owner.drawLines(g, lines, style, align, color, fontId, offset);
    }
}
