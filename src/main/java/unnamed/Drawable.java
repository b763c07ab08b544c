package unnamed;

/**
 * A part that MainController paints: on the off-screen frame while visible, and straight onto the
 * screen over the video while its overlay is visible.
 */
public interface Drawable {
	public boolean isVisible();
	public void paint(FrameGraphics g);
	public boolean isOverlayVisible();
	public void paintOverlay(FrameGraphics g);
}
