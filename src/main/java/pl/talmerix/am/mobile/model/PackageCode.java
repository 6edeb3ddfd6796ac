/*
 * Wraps one resource package code string and builds it from XML. parseSingleXmlResult encodes the
 * string as UTF-8, moves to the first start tag and calls readPackageCode. That method requires
 * the root element itself to be named resourcePackageCode and takes the value from a nested child
 * of the same name, passing other children to ParseXmlUtils.skip.
 */
package pl.talmerix.am.mobile.model;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.utils.ParseXmlUtils;

public class PackageCode implements Serializable {
    private String resourcePackageCode;

    public PackageCode(String resourcePackageCode) {
        this.resourcePackageCode = resourcePackageCode;
    }

    public PackageCode() {}

    public String getResourcePackageCode() {
        return resourcePackageCode;
    }

    public void setResourcePackageCode(String resourcePackageCode) {
        this.resourcePackageCode = resourcePackageCode;
    }

    public static PackageCode parseSingleXmlResult(String xmlString) throws XmlPullParserException,
            IOException {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlParser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), null);
        xmlParser.nextTag();
        return PackageCode.readPackageCode(xmlParser);
    }

    /**
     * The expected shape is an outer resourcePackageCode element holding an inner one with the
     * text. For <resourcePackageCode>X</resourcePackageCode> alone, the TEXT event is passed over,
     * the loop meets the END_TAG and the result is "".
     */
    private static PackageCode readPackageCode(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "resourcePackageCode");
        // An empty string, not null, when no inner element is present.
        String resourcePackageCode = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("resourcePackageCode")) {
                resourcePackageCode = ParseXmlUtils.readText(parser);
                // Leaves the parser on the inner end tag, so the loop's next END_TAG is the outer
                // element's and ends it.
                parser.require(XmlPullParser.END_TAG, null, "resourcePackageCode");
            } else {
                ParseXmlUtils.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "resourcePackageCode");
        return new PackageCode(resourcePackageCode);
    }
}
