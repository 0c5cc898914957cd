/*
 * One selectable row in a menu panel that shows a MenuItem's icon beside its wrapped title. Key 7
 * opens a details panel when the item has details, and selecting the row opens the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItemView extends TextView {

    private MenuItem menu;

    public MenuItemView( MenuItem menu) {
        super( menu.textId );
        this.menu = menu;
        this.focused = true;
    }

    public final void measure() {
        // Wrap width leaves room for the icon, its 5-pixel gap and the 6-pixel inset; for example,
        // contentWidth 176 with an icon 16 wide gives 149.
        this.lines = TextResources.wrap( text, Screen.font( style ), owner.contentWidth - 5 - Screen.imageWidth( 118 ) - 6 );
        // The row is at least as tall as the icon, plus 6 for the 3-pixel margin that paint
        // removes on each side.
        this.height = Math.max( lines.length * Screen.fontHeight( style ), Screen.imageHeight( 118 ) ) + 6;
    }

    public final int getSoftKeyCode() {
        // -1 is the Widget default for no soft key, so the key only appears when details exist.
        if ( menu.details == null ) return -1;
        return 5;
    }

    public final boolean handleKey( int keyCode, boolean repeat ) {
    switch ( keyCode ) {
            case 7:
                if ( menu.details != null ) {
                    Panel p = Panel.create( menu.details );
                    p.mode = 2;
                    return true;
                }
                break;
        }
        return false;
    }

    public final boolean onSelect() {
        menu.open();
        return true;
    }

    public final void paint( Graphics g ) {
        final int iconSpace = Screen.imageWidth( 118 ) + 5;

        int boxOfsx = Screen.imageWidth( 7 );
        int boxOfsy = Screen.imageHeight( 7 );

        if ( isActive() ) {
            Screen.drawPanel( g, Panel.left + boxOfsx, Panel.top + boxOfsy, Panel.width - ( boxOfsx << 1 ),
            Panel.height - ( boxOfsy << 1 ), 7, 60, Screen.color( 12 ) );
        }

        // The static Panel bounds are changed in place, and drawSprite and drawLines read these
        // shifted values.
        Panel.width -= 6;
        Panel.height -= 6;
        Panel.left += 3;
        Panel.top += 3;
        Screen.drawSprite( g, Panel.left, Panel.top, 118, menu.icon, 20 );

        // Moves the text start past the icon so drawLines paints to its right.
        Panel.width -= iconSpace;
        Panel.left += iconSpace;

        owner.drawLines( g, lines, style, align, color, fontId, offset );
    }
}
