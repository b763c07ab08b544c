package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * SKELETON (helper B fills it): a skin read from skin.xml; subclasses register their items in
 * itemsById.
 */
public class SkinManager2 {

	protected Hashtable itemsById = new Hashtable();

	public ImageItem menuGraphicAreaSx = new ImageItem();
	public ImageItem menuGraphicAreaDx = new ImageItem();
	public ImageItem menuGraphicItemBg = new ImageItem();
	public ImageItem menuGraphicItemSelBg = new ImageItem();
	public ImageItem menuGraphicTop = new ImageItem();
	public ImageItem menuGraphicMask = new ImageItem();
	public TimelineCell menuGraphicText = new TimelineCell();
	public TimelineCell menuGraphicTextSel = new TimelineCell();
	public ImageItem background = new ImageItem();
	public TimelineCell titleArea = new TimelineCell();
	public ImageItem guideScreen = new ImageItem();
	public ImageItem clock = new ImageItem();

	private String basePath;

	public final void setPaths(String basePath) {
		this.basePath = basePath;
	}

	public final String getBasePath() {
		return basePath;
	}

	public final void loadSkin(InputStream in) throws Exception {
	}

	public final void clearImages() {
	}

	public final void loadImages() {
	}

	public final Image loadImage(String path) {
		return null;
	}

	public final String getText(String label) {
		return label;
	}
}
