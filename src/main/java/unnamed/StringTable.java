package unnamed;

/**
 * SKELETON (helper B fills it): the program's texts by key, read from StringTable.xml.
 */
public final class StringTable {

	private static StringTable instance;

	public static StringTable getInstance() {
		if (instance == null) {
			instance = new StringTable();
		}
		return instance;
	}

	public final void load(String path) {
	}

	public static String getString(String key) {
		return key;
	}
}
