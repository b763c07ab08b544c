package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The program's texts by key, read from StringTable.xml: a root element holding
 * <string key="KEY">text</string> entries.
 */
public final class StringTable {

	private static StringTable instance;

	private Hashtable texts = new Hashtable();

	public static StringTable getInstance() {
		if (instance == null) {
			instance = new StringTable();
		}
		return instance;
	}

	/**
	 * Reads the table from a resource path. A missing or broken file is printed and leaves the
	 * texts read so far.
	 */
	public final void load(String path) {
		InputStream in = StringTable.class.getResourceAsStream(path);
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, "UTF-8");
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String key = parser.getAttributeValue(null, "key");
					texts.put(key, parser.nextText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the text for key, or the key itself when the table has none.
	 */
	public static String getString(String key) {
		String text = (String) getInstance().texts.get(key);
		return text == null ? key : text;
	}
}
