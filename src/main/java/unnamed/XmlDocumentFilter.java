package unnamed;

import java.io.IOException;

import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlDocumentFilter extends Node {

    private int rootIndex;

    public XmlDocumentFilter() {
        rootIndex = -1;
    }

    /**
     * Keeps rootIndex on the type 2 event. Another event at or before that index shifts it up by
     * one.
     */
    public final void addChild(int index, int type, Object child) {
        if (type == 2) {
            rootIndex = index;
        } else if (rootIndex >= index) {
            rootIndex++;
        }
        super.addChild(index, type, child);
    }

    public final void parse(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        // In XmlPull, 0 is START_DOCUMENT and 1 is END_DOCUMENT. Parsing must begin at the first
        // and end at the second.
        xmlParser.require(0, null, null);
        xmlParser.nextToken();
        xmlParser.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
        super.parse(xmlParser);
        if (xmlParser.getEventType() != 1) {
            throw new RuntimeException("Document end expected!");
        }
    }
}
