package unnamed;

import game.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuManager {

    private static Vector menus;
    private static MenuItem activeMenu;
    private static int timer;

    /**
     * Paints the HUD counters
     * @param g
     */
    public static void paintHud( Graphics g ) {
        if  ( Flags.isEnabled(50) )
        {
            // Net income can be negative; the sprite changes then, and only the upper end is
            // capped, at 9999.
            int stock =( GameWorld.income - GameWorld.upkeepCost );

            Screen.drawSprite( g, 0, 0, 97 );

            Screen.drawSprite( g, 0, Screen.imageHeight( 97 ), stock < 0 ? 99 : 98 );

            Screen.drawNumber( g, 56, 7, CheatCodes.amount( 0 ), 24, 96 );
            Screen.drawNumber( g, 47, 20, Math.min( stock, 9999 ), 24, 96 );
        }

        // Player display
        if  ( Flags.isEnabled(49) )
        {
            Screen.drawSprite( g, Screen.width, 0, 100 );
            Screen.drawNumber( g, Screen.width - 18, 7, GameWorld.getCurrentPlayer().getScore(), 24, 96 );
        }

        Screen.drawBar( g, 0, Screen.height, Screen.width, 9 );
    }

    /**
     * Paint current menu item
     * @param g
     */
    public static void paintMenus(Graphics g)
    {
        if ( !HG.hasScreen() ) {

            if ( activeMenu != null ) {
                // Makes the active icon blink, switching every 200 timer units.
                if ( ( timer / 200 & 1 ) == 0 )
                    Icons.drawLeft( g, 118, activeMenu.icon );
                Icons.drawLeft( g, 122, 0 );
            }
            else if ( menus.size() != 0 ) {
                Icons.drawLeft( g, 118, ( (MenuItem) menus.firstElement() ).icon );
                Icons.drawLeft( g, 122, 0 );
            }

            Icons.drawRight( g, 121, 4 );
        }
    }

    
    /**
     * Checks to see if n is the current
     * @param n
     * @return
     */
    public static boolean isCurrent(Notice n)
    {
    	if (Map.getPrimaryNotice() == n || Map.getSecondaryNotice() == n)
    		return true;
    	return false;
    }
    
    /**
     * Pushes a new menu onto the stack, or adds a message to an existing one.
     */
    public static void push( byte type, Notice n, boolean show ) {
        if  ( !Flags.isEnabled(48) )
            return;
        switch ( type ) {
            case 4:
                if  ( !Flags.isEnabled(56) )
                    return;
                break;
            case 9:
            case 10:
                if  ( !Flags.isEnabled(55) )
                    return;
                break;
        }

        // Does menu of that type exist?
        // if it does, we add a notice to exisiting one
        for ( int i = menus.size(); --i >= 0; ) {
            MenuItem menu = (MenuItem) menus.elementAt( i );

            if ( menu.type != type ) continue;

            boolean known = menu.notices != null && menu.notices.contains( n );

            // A null or already-held notice adds nothing, but done is still cleared below.
            if ( !known && n != null )
            {
                menu.addNotice( n );

                if ( !menu.done && show )
                    showMenu( menu );
            }

            menu.done = false;
            return;
        }

        // Creates a new menu object
        MenuItem menu = new MenuItem( type );
        menu.addNotice( n );

        // Puts it into the list
        if ( Flags.isEnabled(48 ) ) {
            menus.addElement( menu );
        }
        else
            return;

        // Sorts the queue of menus
        for ( int i = menus.size(); ; ) {
            boolean sorted = true;

            // The inner loop stops at j == 1, so with a single menu it would not end; here the
            // list already holds at least one older menu or none is compared.
            for ( int j = i; --j != 0; ) {
                MenuItem n1 = (MenuItem) menus.elementAt( j );
                MenuItem n2 = (MenuItem) menus.elementAt( j - 1 );

                if ( n2.type < n1.type ) {
                    menus.setElementAt( n1, j - 1 );
                    menus.setElementAt( n2, j );

                    sorted = false;
                }
            }

            --i;

            if ( sorted ) {
                break;
            }
        }

        // Shows new menu if needed
        if ( show )
            showMenu( menu );
    }

    /**
     * Removes specified menu or a notice from that menu
     */
    public static void dismiss( byte type, Notice n ) {
        for ( int i = menus.size(); --i >= 0; ) {
            MenuItem menu = (MenuItem) menus.elementAt( i );

            if ( menu.type == type ) {
                // Removes notice if any; keeps the menu while it still has notices
                if ( n != null ) {
                    menu.removeNotice( n );

                    // A menu still holding notices stays; the search goes on toward lower indices.
                    if ( !menu.isEmpty() )
                        continue;
                }

                if ( activeMenu == menu )
                    activeMenu = null;

                menus.removeElementAt( i );
                break;
            }
        }
    }
    
    public static boolean markDone(byte type)
    {
    	 for ( int i = menus.size(); --i >= 0; )
         {
             MenuItem menu = (MenuItem) menus.elementAt( i );

             if ( menu.type == type )
             {
               if ( menu.notices != null )
            	   menu.notices.removeAllElements();
               menu.done = true ;
               return true;
               
             }
             
         }
    	 
    	 return false;
    	
    	
    }

    /**
     * Detach notices from all the menus
     */
    public static void detach( Notice n )
    {
        for ( int i = menus.size(); --i >= 0; )
        {
            MenuItem menu = (MenuItem) menus.elementAt( i );

            menu.removeNotice( n );

            // dismiss removes only the last menu of that type, at index i or above, so going
            // backward keeps the indices still to visit valid.
            if ( menu.isEmpty() )
                dismiss( menu.type, null);
        }
    }

    private static void showMenu( MenuItem menu ) {
        Unlocks.showHint( 7 );

        activeMenu = menu;
        timer = 4000;

        switch ( menu.type ) {
            
            case 1:
                break;
            default:
                Cleanup.mark( menu.textId );
                Effects.play( 26 );
                break;
        }
    }

    /**
     * Iterates menu timer
     * @param bip
     */
    public static void update( boolean bip ) {
        if ( activeMenu != null ) {
            // The 4000 start set in showMenu lasts about 133 updates before the active menu
            // clears.
            timer -= 30 ;

            if ( timer <= 0 ) {
                activeMenu = null;
            }
        }
        else {
            if ( bip && menus.size() != 0 ) {
                MenuItem menu = (MenuItem) menus.firstElement();
                if ( menu.isEmpty() )
                    dismiss( menu.type, null );
            }
        }
    }

    /**
     * Set menu panel for view
     */
    public static void show() {
        // Goes backward, so removing a menu skips none of the others.
        for ( int i = menus.size(); --i >= 0; ) {
            MenuItem menu = (MenuItem) menus.elementAt( i );

            if ( menu.isEmpty() )
                dismiss( menu.type, null );
        }

        timer = 0;

        // Stop if the active menu opens itself
        if ( activeMenu != null ) {
            // If the active menu handled its opening itself, no list panel is built.
            if ( activeMenu.open() ) return;
        }

        // If we have menu items, make a panel showing all menus
        if ( menus.size() != 0 ) {
            Panel panel = new Panel();
            panel.backCommand = 12289;
            panel.mode = 2;

            panel.frameStyle = 7;

            for ( int i = 0; i < menus.size(); ++i ) {
                MenuItem menu = (MenuItem) menus.elementAt( i );
                panel.add( new MenuItemView( menu ) );
            }

            HG.pushScreen( panel );
        }
    }

    /**
     * Remove all the menus
     */
    public static void reset() {
        Dialogs.clear();
        Cleanup.clear();

        // Must run before push, paintMenus or show, which use menus without a null check.
        menus = new Vector();
        activeMenu = null;
    }

    private MenuManager() {}
}
