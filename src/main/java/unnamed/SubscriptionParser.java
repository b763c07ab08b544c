/*
 * Turns the subscription answer XML into a SubscriptionResult in one pass of a pull parser. Start
 * tags are handled by name: alternatives sets the client and update fields, alternative and bundle
 * add entries, description attaches text to the latest of those, and channel goes either to the
 * open bundle as an id or to the result's channel list as a full ChannelSchedule. A missing or
 * non-numeric channel number throws out of parseAlternatives.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the getSubscriptionAlternatives answer: the alternatives, the bundles (with the ids of
 * their channels and whether the client holds them) and the channels.
 */
public final class SubscriptionParser {

	public static SubscriptionResult parseAlternatives(byte[] data) throws Exception {
		SubscriptionResult result = new SubscriptionResult();
		KXmlParser parser = new KXmlParser();
		// A null encoding leaves the choice of charset to the parser.
		parser.setInput(new ByteArrayInputStream(data), null);

		// The element that a description belongs to, and the bundle whose channels are being read.
		Object owner = null;
		Bundle bundle = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			// Checked before the start-tag filter so that channels after a bundle's end tag go to
			// the main channel list, not into that bundle.
			if (event == XmlPullParser.END_TAG && "bundle".equals(parser.getName())) {
				bundle = null;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("alternatives")) {
				result.clientId = parser.getAttributeValue(null, "clientId");
				result.updateUrl = parser.getAttributeValue(null, "updateUrl");
				result.updateMandatory = "true".equals(parser.getAttributeValue(null, "mandatory"));
			} else if (name.equals("alternative")) {
				BundleInfo info = new BundleInfo();
				info.setId(parser.getAttributeValue(null, "id"));
				info.setName(parser.getAttributeValue(null, "name"));
				info.setImageUrl(parser.getAttributeValue(null, "message"));
				info.setSelected("true".equals(parser.getAttributeValue(null, "selected")));
				// When several alternatives are selected, the last one's fields win.
				if (info.isSelected()) {
					result.selectedBundleId = info.getId();
					result.selectedMessage = info.getImageUrl();
					result.selectedBundleTitle = info.getName();
				}
				result.alternatives.addElement(info);
				// owner is never cleared, so a description after this element's end tag still
				// attaches to it.
				owner = info;
			} else if (name.equals("bundle")) {
				bundle = new Bundle();
				bundle.id = parser.getAttributeValue(null, "id");
				bundle.title = parser.getAttributeValue(null, "title");
				bundle.priceText = parser.getAttributeValue(null, "price");
				bundle.url = parser.getAttributeValue(null, "url");
				bundle.enabled = "true".equals(parser.getAttributeValue(null, "held"));
				if (bundle.enabled) {
					result.enabledIds.addElement(bundle.id);
				}
				result.bundles.addElement(bundle);
				owner = bundle;
			} else if (name.equals("description")) {
				String text = parser.nextText();
				if (owner instanceof Bundle) {
					((Bundle) owner).description = text;
				} else if (owner instanceof BundleInfo) {
					((BundleInfo) owner).setDescription(text);
				}
			} else if (name.equals("channel")) {
				// Inside a bundle only the channel id is kept.
				if (bundle != null) {
					bundle.channels.addElement(parser.getAttributeValue(null, "id"));
				} else {
					addChannel(result.channels, parser);
				}
			}
		}
		return result;
	}

	/** Adds the channel in channel number order. */
	private static void addChannel(Vector channels, KXmlParser parser) {
		ChannelSchedule channel = new ChannelSchedule();
		channel.channelId = parser.getAttributeValue(null, "id");
		channel.name = parser.getAttributeValue(null, "name");
		channel.shortName = parser.getAttributeValue(null, "shortName");
		channel.serviceId = Integer.parseInt(parser.getAttributeValue(null, "number"));
		int i = channels.size();
		// Steps back only past larger numbers, so equal numbers keep document order: inserting 5
		// into 1, 5, 9 stops at index 2, giving 1, 5, 5, 9; inserting 3 stops at index 1.
		while (i > 0 && ((ChannelSchedule) channels.elementAt(i - 1)).serviceId > channel.serviceId) {
			i--;
		}
		channels.insertElementAt(channel, i);
	}
}
