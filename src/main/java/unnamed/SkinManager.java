/*
 * Creates one Skin per resource path from a class name and loads each from skin.xml under its base
 * path. getCurrent returns the skin at index current, which stays 0 in this class.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Wrapper to select active graphics pack
 */

public final class SkinManager {

	private Skin[] skins;
	
	private int current;

	public SkinManager() {
		current = 0;
	}
	
	public final void loadSkins(Vector resPaths, String className) {
		skins = new Skin[resPaths.size()];
		for (int i = 0; i < resPaths.size(); i++) {
			try {
				try {
					// If creation fails the slot stays null, so setPaths throws and the outer
					// catch moves on to the next path.
					skins[i] = (Skin)Class.forName(className).newInstance();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				skins[i].setPaths((String)resPaths.elementAt(i));
				InputStream in =
					getClass().getResourceAsStream(skins[i].getBasePath() + "skin.xml");
				skins[i].loadSkin(in);
				skins[current].clearImages();
				skins[current].loadImages();
				in.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return;
	}
	
	public final Skin getCurrent() {
		return skins[current];
	}
}
