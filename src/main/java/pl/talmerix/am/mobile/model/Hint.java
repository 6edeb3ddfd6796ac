/*
 * Turns a server reply into a list of film-name hints. parseXmlResult checks the collection root
 * and walks its direct children, handing each filmHint to readHint and skipping any other element
 * whole. Because nested elements are fully consumed, each loop's next END_TAG is the end of its
 * own element.
 */
package pl.talmerix.am.mobile.model;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.utils.ParseXmlUtils;

/**
 * A film-name hint for the search suggestions. The reply is a collection root holding filmHint
 * elements, each with its hint.
 */
public class Hint {
    private String hint;

    public Hint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    /**
     * A reply whose first tag is not collection throws XmlPullParserException, while a collection
     * with no filmHint gives an empty list.
     */
    public static List<Hint> parseXmlResult(String xmlString) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "collection");
        List<Hint> hints = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("filmHint")) {
                hints.add(readHint(parser));
            } else {
                ParseXmlUtils.skip(parser);
            }
        }
        return hints;
    }

    private static Hint readHint(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "filmHint");
        // A filmHint without a hint element keeps this empty string, and with several hint
        // elements the last one wins.
        String hint = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("hint")) {
                hint = ParseXmlUtils.readText(parser);
                // readText leaves the parser on the hint end tag, which this confirms before the
                // loop moves on.
                parser.require(XmlPullParser.END_TAG, null, "hint");
            } else {
                ParseXmlUtils.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "filmHint");
        return new Hint(hint);
    }
}
