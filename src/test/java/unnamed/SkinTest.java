/*
 * Checks skin.xml against the items SkinApp registers: each START_TAG with an id must name a
 * registered item, under the tag name that matches its kind, and no id may be placed twice.
 * Afterwards every registered id must have been placed. The src images, plus the images the code
 * loads by name and the playbar digits 0 to 9, must all be resources in the skin's folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import com.lorvozo.app.ui.skins.SkinApp;

public class SkinTest {

	private static final String SKIN = "/com/beeweeb/app/ui/skins/SEW910/";

	/**
	 * skin.xml places every registered item, each as its kind (image or label), names no
	 * unregistered id, and every image it or the code names is in the skin's folder.
	 */
	@Test
	public void placesEveryRegisteredItem() throws Exception {
		SkinApp skin = new SkinApp();
		KXmlParser parser = new KXmlParser();
		parser.setInput(SkinTest.class.getResourceAsStream(SKIN + "skin.xml"), "UTF-8");
		Set<String> placed = new HashSet<>();
		Set<String> images = new HashSet<>();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// Only start tags carry attributes; other events and tags without an id are skipped.
			String id = parser.getEventType() == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "id") : null;
			if (id == null) {
				continue;
			}
			Object item = skin.itemsById.get(id);
			assertNotNull(id + " is not registered", item);
			// Tag "image" for an ImageItem and "label" for anything else; the id is the assertion
			// message.
			assertEquals(id, item instanceof ImageItem ? "image" : "label", parser.getName());
			assertTrue(id + " placed twice", placed.add(id));
			if (parser.getAttributeValue(null, "src") != null) {
				images.add(parser.getAttributeValue(null, "src"));
			}
		}
		for (Enumeration e = skin.itemsById.keys(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			assertTrue(id + " is not in skin.xml", placed.contains(id));
		}
		// Images loaded by name rather than from skin.xml.
		String[] named = { "splash.png", "header.png", "tv.png", "initializing.png", "noise.png", "sor.png", "loading.png",
				"fonts/playbar_big/duepunti.png" };
		for (String name : named) {
			images.add(name);
		}
		// The playbar clock draws one image per digit, in both font sizes.
		for (int i = 0; i < 10; i++) {
			images.add("fonts/playbar_big/" + i + ".png");
			images.add("fonts/playbar/" + i + ".png");
		}
		for (String name : images) {
			assertNotNull(name + " is missing", SkinTest.class.getResource(SKIN + name));
		}
	}
}
