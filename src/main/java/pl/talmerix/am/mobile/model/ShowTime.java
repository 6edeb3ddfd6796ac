/*
 * Timing of a show read from an XML response whose root element is show_time. parseSingleXmlResult
 * creates the parser and readShow fills four values from child elements in any order, ignoring
 * unknown ones. The class is Serializable, so instances can be passed in serialized form, for
 * example between Android components.
 */
package pl.talmerix.am.mobile.model;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.utils.ParseXmlUtils;

public class ShowTime implements Serializable {
    private long startTime;
    private long endTime;
    private long realStartTime;
    private Boolean stopped;

    /**
     * Stores the values unchanged; no ordering between start, end and real start times is checked.
     */
    public ShowTime(long startTime, long endTime, long realStartTime, Boolean stopped) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.realStartTime = realStartTime;
        this.stopped = stopped;
    }

    public ShowTime() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    public Boolean getStopped() {
        return stopped;
    }

    public void setStopped(Boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * The first element of the response must be show_time, otherwise readShow throws
     * XmlPullParserException.
     */
    public static ShowTime parseSingleXmlResult(String response) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")),
                null);
        parser.nextTag();
        return readShow(parser);
    }

    /**
     * Expects the parser on the show_time start tag and leaves it on the matching end tag.
     */
    private static ShowTime readShow(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "show_time");

        Boolean stopped = false;
        // -1 marks a time whose element was absent from the response.
        long startTime = -1;
        long endTime = -1;
        long realStartTime = -1;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("startTime")) {
                // Long.parseLong throws NumberFormatException for empty or non-numeric text, which
                // ends the parse instead of keeping -1.
                startTime = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "startTime");
            } else if (name.equals("endTime")) {
                endTime = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "endTime");
            } else if (name.equals("realStartTime")) {
                realStartTime = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "realStartTime");
            } else if (name.equals("stopped")) {
                // Only "true" in any case gives true; any other text gives false.
                stopped = Boolean.parseBoolean(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "stopped");
            } else {
                // Unknown child elements are passed over, so added fields in the response do not
                // break parsing.
                ParseXmlUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "show_time");
        return new ShowTime(startTime, endTime, realStartTime, stopped);
    }
}
