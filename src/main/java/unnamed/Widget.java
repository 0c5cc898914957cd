/*
 * Base for rows held by a Panel, with focus and visibility flags, a height in pixels and a link to
 * the owning panel. The hooks return neutral values that subclasses override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    protected boolean focused = false;
    private boolean visible = true;
    protected int height = 0;
    protected Panel owner;

    protected Widget() {
    }
    
    public final void setOwner( Panel p ) {
        owner = p;
    }
    
    public void measure() {
    }
    
    public final boolean isFocused() {
        return focused;
    }
    
    /**
     * Compares identity with the panel's selected widget, so setOwner must come first.
     */
    public final boolean isActive() {
        if ( this == owner.getSelected() )
            return true;
        return false;
    }
    
    public final void setVisible( boolean v ) {
        visible = v;
    }
    
    public final boolean isVisible() {
        return visible;
    }
    
    public final void setHeight( int p ) {
        height = p;
    }
    
    public final int getHeight() {
        return height;
    }
    
    /**
     * -1 means this widget offers no soft key.
     */
    public int getSoftKeyCode() {
    	return -1;
    }
    
    /**
     * Returning false leaves the key for someone else to handle.
     */
    public boolean handleKey( int keyCode, boolean repeat ) {
    	return false;
    }
    
    public boolean onSelect() {
    	return false;
    }
    
    public void paint( Graphics g ) {
    }
    
    
}
