package unnamed;

/**
 * Renderable text label of the skin
 */
public final class Label {

	public TextRenderer font = null;
	/**
	 * Starts at -1, outside any zero-based index.
	 */
	public int          index   = -1;

	public Rect bounds = new Rect();
	
	public Layout layout = new Layout();

	public int maxLines = 0;

}
