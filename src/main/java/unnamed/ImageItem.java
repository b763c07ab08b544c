package unnamed;

/**
 * A skin item: an image drawn at its bounds, with an optional string table label.
 */
public final class ImageItem {

	public String imageName;

	public Rect bounds = new Rect();

	public String label;
}
