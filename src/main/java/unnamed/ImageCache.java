package unnamed;

import javax.microedition.lcdui.Image;

/**
 * SKELETON (helper B fills it): images by name; skin images and the channel logos kept in
 * ImageStore.
 */
public final class ImageCache {

	private static ImageCache instance;

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public final Image getImage(String key, boolean fromStore) {
		return null;
	}

	public final void put(String key, Image image) {
	}

	public final void remove(String key) {
	}
}
