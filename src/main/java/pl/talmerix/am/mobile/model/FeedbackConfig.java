/*
 * Holds a feedback configuration made of two hash strings and a visibility flag, and builds one
 * from an XML string. parseSingleXmlResult encodes the string as UTF-8, moves a pull parser to the
 * first start tag and passes it to read. read requires a feedback_config root, copies its
 * mobileHash, webHash and feedbackVisible children, and passes any other child to
 * ParseXmlUtils.skip.
 */
package pl.talmerix.am.mobile.model;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.utils.ParseXmlUtils;

public class FeedbackConfig implements Serializable {
    private String webHash;
    private String mobileHash;
    /**
     * Starts false, so an instance from the no-argument constructor reports the feedback as hidden
     * until set.
     */
    private boolean feedbackVisible = false;

    public FeedbackConfig() {}

    public FeedbackConfig(String webHash, String mobileHash, boolean feedbackVisible) {
        this.webHash = webHash;
        this.mobileHash = mobileHash;
        this.feedbackVisible = feedbackVisible;
    }

    public String getWebHash() {
        return webHash;
    }

    public void setWebHash(String webHash) {
        this.webHash = webHash;
    }

    public String getMobileHash() {
        return mobileHash;
    }

    public void setMobileHash(String mobileHash) {
        this.mobileHash = mobileHash;
    }

    public boolean isFeedbackVisible() {
        return feedbackVisible;
    }

    public void setFeedbackVisible(boolean feedbackVisible) {
        this.feedbackVisible = feedbackVisible;
    }

    public static FeedbackConfig parseSingleXmlResult(String xmlString) throws XmlPullParserException,
            IOException {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser work out the encoding from the bytes or the XML
        // declaration.
        xmlParser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), null);
        // Moves past the declaration and whitespace to the root start tag, which read requires as
        // its starting position.
        xmlParser.nextTag();
        return FeedbackConfig.read(xmlParser);
    }

    private static FeedbackConfig read(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "feedback_config");
        // Both hashes stay null when their elements are absent.
        String webHash = null;
        String mobileHash = null;
        // Stays false when the element is absent; Boolean.parseBoolean gives true only for "true"
        // in any case, so "yes" or "1" give false.
        Boolean feedbackVisible = false;
        // The loop stops at the first END_TAG reached at this level, so each known branch must
        // leave the parser on its own child's end tag, which the require calls check.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("mobileHash")) {
                mobileHash = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "mobileHash");
            } else if (name.equals("webHash")) {
                webHash = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "webHash");
            } else if (name.equals("feedbackVisible")) {
                feedbackVisible = Boolean.parseBoolean(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "feedbackVisible");
            } else {
                ParseXmlUtils.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "feedback_config");
        return new FeedbackConfig(webHash, mobileHash, feedbackVisible);
    }
}
