/*
 * Holds a text rectangle's mode and align codes; the public constructor keeps the defaults 1 and
 * 13.
 */
package unnamed;

/**
 * Text rectangle parameters
 * 
 */
public final class Layout {

    public int mode = 1;
    public int align = 13;
    
    static {
        new Layout(3, 11);
        new Layout(1, 11);
        new Layout(2, 11);
    }
    
    private Layout(int style, int requestedAlign) {
    	mode  = style;
    	align = 0x0b;
    }

    public Layout() {
    }

}
