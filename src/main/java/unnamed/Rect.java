/*
 * Mutable integer rectangle given as origin plus size.
 */
package unnamed;

public final class Rect {

    public int x, y, width, height;

    public Rect() {
        super();
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
    }

    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public Rect(Rect src) {
        set(src);
    }

    public final void set(Rect src) {
        setBounds(src.x, src.y, src.width, src.height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Edges are inclusive, so a rect contains itself; (0,0,10,10) contains (2,2,8,8) because 0+10
     * >= 2+8.
     */
    public final boolean contains(Rect r) {
        int rX = r.x, rY = r.y, rWidth = r.width, rHeight = r.height;
        return !(x > rX || y > rY || x + width < rX + rWidth || y + height < rY + rHeight) ? true : false;
    }
}
