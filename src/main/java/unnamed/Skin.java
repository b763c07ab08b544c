package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A skin read from skin.xml; subclasses register their items in itemsById. Each element of
 * skin.xml names an item by its id attribute and gives its place (x, y, w, h) and, for an
 * ImageItem, the image file (src, relative to the skin's folder) and a string table key (label);
 * for a Label the font (size small|medium|large, style plain|bold|italic, color as hex
 * RGB), the horizontal mode (1 left, 2 right, 3 centre), align (13 centres vertically) and the
 * most lines drawn (lines, 0 for no limit).
 */
public class Skin {

	protected Hashtable itemsById = new Hashtable();

	public ImageItem menuGraphicAreaSx = new ImageItem();
	public ImageItem menuGraphicAreaDx = new ImageItem();
	public ImageItem menuGraphicItemBg = new ImageItem();
	public ImageItem menuGraphicItemSelBg = new ImageItem();
	public ImageItem menuGraphicTop = new ImageItem();
	public ImageItem menuGraphicMask = new ImageItem();
	public Label menuGraphicText = new Label();
	public Label menuGraphicTextSel = new Label();
	public ImageItem background = new ImageItem();
	public Label titleArea = new Label();
	public ImageItem guideScreen = new ImageItem();
	public ImageItem clock = new ImageItem();

	/** The message box that Dialog paints. */
	ImageItem alertArea = new ImageItem();
	Label alertTitle = new Label();
	Label alertText = new Label();

	private String basePath;

	public Skin() {
		itemsById.put("menu.area_sx", menuGraphicAreaSx);
		itemsById.put("menu.area_dx", menuGraphicAreaDx);
		itemsById.put("menu.item_bg", menuGraphicItemBg);
		itemsById.put("menu.item_sel_bg", menuGraphicItemSelBg);
		itemsById.put("menu.top", menuGraphicTop);
		itemsById.put("menu.mask", menuGraphicMask);
		itemsById.put("menu.text", menuGraphicText);
		itemsById.put("menu.text_sel", menuGraphicTextSel);
		itemsById.put("background", background);
		itemsById.put("title_area", titleArea);
		itemsById.put("guide_screen", guideScreen);
		itemsById.put("clock", clock);
		itemsById.put("alert.area", alertArea);
		itemsById.put("alert.title", alertTitle);
		itemsById.put("alert.text", alertText);
	}

	public final void setPaths(String basePath) {
		this.basePath = basePath;
	}

	public final String getBasePath() {
		return basePath;
	}

	/**
	 * Fills the registered items from skin.xml; ids that no item is registered under are skipped.
	 */
	public final void loadSkin(InputStream in) throws Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(in, "UTF-8");
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String id = parser.getAttributeValue(null, "id");
			Object item = id == null ? null : itemsById.get(id);
			Rect bounds;
			if (item instanceof ImageItem) {
				ImageItem image = (ImageItem) item;
				image.imageName = parser.getAttributeValue(null, "src");
				image.label = parser.getAttributeValue(null, "label");
				bounds = image.bounds;
			} else if (item instanceof Label) {
				Label cell = (Label) item;
				int size = Font.SIZE_MEDIUM;
				String value = parser.getAttributeValue(null, "size");
				if ("small".equals(value)) {
					size = Font.SIZE_SMALL;
				} else if ("large".equals(value)) {
					size = Font.SIZE_LARGE;
				}
				int style = Font.STYLE_PLAIN;
				value = parser.getAttributeValue(null, "style");
				if ("bold".equals(value)) {
					style = Font.STYLE_BOLD;
				} else if ("italic".equals(value)) {
					style = Font.STYLE_ITALIC;
				}
				value = parser.getAttributeValue(null, "color");
				cell.font = new LabelFont(Font.getFont(Font.FACE_PROPORTIONAL, style, size),
						value == null ? 0 : Integer.parseInt(value, 16));
				cell.layout.mode = intValue(parser, "mode", 1);
				cell.layout.align = intValue(parser, "align", 13);
				cell.maxLines = intValue(parser, "lines", 0);
				bounds = cell.bounds;
			} else {
				continue;
			}
			bounds.setBounds(intValue(parser, "x", 0), intValue(parser, "y", 0), intValue(parser, "w", 0),
					intValue(parser, "h", 0));
		}
	}

	private static int intValue(XmlPullParser parser, String name, int defaultValue) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/**
	 * Drops the items' images from ImageCache.
	 */
	public final void clearImages() {
		for (Enumeration e = itemsById.elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			if (item instanceof ImageItem && ((ImageItem) item).imageName != null) {
				ImageCache.getInstance().remove(((ImageItem) item).imageName);
			}
		}
	}

	/**
	 * Puts every item's image into ImageCache under its file name; items may share a file.
	 */
	public final void loadImages() {
		ImageCache cache = ImageCache.getInstance();
		for (Enumeration e = itemsById.elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			if (item instanceof ImageItem) {
				String name = ((ImageItem) item).imageName;
				if (name != null && cache.getImage(name, false) == null) {
					Image image = loadImage(name);
					if (image != null) {
						cache.put(name, image);
					}
				}
			}
		}
	}

	/**
	 * The image at the skin's folder + path, or null when it cannot be read.
	 */
	public final Image loadImage(String path) {
		try {
			return Image.createImage(basePath + path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The string table text for an item's label key.
	 */
	public final String getText(String label) {
		return label == null ? null : StringTable.getString(label);
	}
}
