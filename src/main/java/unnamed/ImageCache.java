package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by name: the skin's images, and the channel logos, which ImageStore keeps across runs.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final Hashtable images = new Hashtable();

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * The image kept under key; else, when fromStore is set, the one decoded from ImageStore's
	 * bytes, which is then kept. Null when there is none.
	 */
	public final synchronized Image getImage(String key, boolean fromStore) {
		if (key == null) {
			return null;
		}
		Image image = (Image) images.get(key);
		if (image == null && fromStore) {
			byte[] data = ImageStore.get(key);
			if (data != null) {
				try {
					image = Image.createImage(data, 0, data.length);
					images.put(key, image);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	public final synchronized void put(String key, Image image) {
		images.put(key, image);
	}

	public final synchronized void remove(String key) {
		images.remove(key);
	}
}
