/*
 * Turns getChannelEPG XML into an EpgDocument: an epg tag sets the day that later program tags
 * take, each program tag becomes a Program appended in document order, and a description tag fills
 * the latest Program. The schedule supplies only the channel id; EpgDocument.applyTo later stores
 * the programmes.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the getChannelEPG answer: one day of programmes of the schedule's channel.
 */
public final class EpgParser {

	public static EpgDocument parse(byte[] data, ChannelSchedule schedule) throws Exception {
		EpgDocument doc = new EpgDocument();
		KXmlParser parser = new KXmlParser();
		parser.setInput(new ByteArrayInputStream(data), null);

		String day = null;
		Program program = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("epg")) {
				day = parser.getAttributeValue(null, "date");
			} else if (name.equals("program")) {
				program = new Program();
				program.channelId = schedule.channelId;
				program.title = parser.getAttributeValue(null, "title");
				program.url = parser.getAttributeValue(null, "url");
				program.date = day;
				// A missing or non-numeric start or end makes Long.parseLong throw, ending the
				// whole parse.
				program.startTime = Long.parseLong(parser.getAttributeValue(null, "start"));
				program.endTime = Long.parseLong(parser.getAttributeValue(null, "end"));
				program.startText = TimeUtil.formatClock(program.startTime);
				program.endText = TimeUtil.formatClock(program.endTime);
				doc.programs.addElement(program);
			} else if (name.equals("description") && program != null) {
				program.description = parser.nextText();
			}
		}
		return doc;
	}
}
