package unnamed;

/**
 * Renderable time-table cell
 */
public final class TimelineCell {

	public TextRenderer content = null;
	/**
	 * Starts at -1, outside any zero-based index.
	 */
	public int          index   = -1;

	public Rect bounds = new Rect();
	
	public Layout layout = new Layout();

	public int state = 0;

}
