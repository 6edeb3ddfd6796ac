/*
 * Describes one screening (hall, cinema, film, times, stop flag, access code and a voted flag) and
 * converts it to and from two formats. Server XML is read either as a collection of show elements
 * by parseXmlResult or as a single show by parseSingleXmlResult, and both end in readShow. A
 * subset of the fields (id, access code, hall name and id, film name, voted, end time) is written
 * to and read back from a Java Properties stream. Equality and the hash code depend only on id.
 */
package pl.talmerix.am.mobile.model;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.utils.ParseXmlUtils;

public class Show implements Serializable {
    /**
     * Boxed, so it may be null; equals and hashCode dereference it and so need a non-null id.
     */
    private Long id;
    private String hallName;
    private String hallId;
    private String cinemaName;
    private String cinemaAddress;
    private String filmName;
    private String filmDirector;
    private String filmLogoUri;
    private long startTime;
    private long endTime;
    private long realStartTime;
    private long filmDuration;
    private Boolean stopped;
    private String accessCode;

    /**
     * Not part of the XML: readShow's result keeps false, and only the setter or
     * parsePropertiesFile changes it.
     */
    private Boolean voted = false;

    public Show() {

    }

    public Show(Long id, String hallName, String hallId, String cinemaName, String cinemaAddress, String filmName, String filmDirector, String filmLogoUri, long startTime, long endTime, long realStartTime, long filmDuration, Boolean stopped, String accessCode) {
        this.id = id;
        this.hallName = hallName;
        this.hallId = hallId;
        this.cinemaName = cinemaName;
        this.cinemaAddress = cinemaAddress;
        this.filmName = filmName;
        this.filmDirector = filmDirector;
        this.filmLogoUri = filmLogoUri;
        this.startTime = startTime;
        this.endTime = endTime;
        this.realStartTime = realStartTime;
        this.filmDuration = filmDuration;
        this.stopped = stopped;
        this.accessCode = accessCode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getHallId() { return hallId; }

    public void setHallId(String hallId) { this.hallId = hallId; }

    public String getCinemaName() { return cinemaName; }

    public void setCinemaName(String cinemaName) { this.cinemaName = cinemaName; }

    public String getCinemaAddress() { return cinemaAddress; }

    public void setCinemaAddress(String cinemaAddress) { this.cinemaAddress = cinemaAddress; }

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getFilmLogoUri() {
        return filmLogoUri;
    }

    public void setFilmLogoUri(String filmLogoUri) {
        this.filmLogoUri = filmLogoUri;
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

    public long getFilmDuration() {
        return filmDuration;
    }

    public void setFilmDuration(long filmDuration) {
        this.filmDuration = filmDuration;
    }

    public Boolean getStopped() {
        return stopped;
    }

    public void setStopped(Boolean stopped) {
        this.stopped = stopped;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public Boolean getVoted() {
        return voted;
    }

    public void setVoted(Boolean voted) {
        this.voted = voted;
    }

    public String getFilmDirector() {
        return filmDirector;
    }

    public void setFilmDirector(String filmDirector) {
        this.filmDirector = filmDirector;
    }

    /**
     * The root must be a collection element; each show child becomes one list entry, in document
     * order, and an empty collection gives an empty list.
     */
    public static List<Show> parseXmlResult(String xmlString) throws XmlPullParserException, IOException {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlParser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), null);
        xmlParser.nextTag();
        xmlParser.require(XmlPullParser.START_TAG, null, "collection");
        List<Show> shows = new ArrayList<>();
        // Stops at the collection's end tag, because readShow returns only after requiring the
        // show's own end tag.
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = xmlParser.getName();
            if (name.equals("show")) {
                shows.add(readShow(xmlParser));
            } else {
                ParseXmlUtils.skip(xmlParser);
            }
        }
        return shows;
    }

    public static Show parseSingleXmlResult(String xmlString) throws XmlPullParserException,
            IOException {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlParser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), null);
        xmlParser.nextTag();
        // The root element itself must be a show, or readShow's require throws
        // XmlPullParserException.
        return Show.readShow(xmlParser);
    }

    /**
     * Fields without a key get fixed fallbacks: a null id, false for voted, -1 for the end time
     * and null for the strings. Fields that are never stored keep the no-argument defaults of 0
     * for longs and null for the rest.
     */
    public static Show parsePropertiesFile(InputStream localFileInputStream) throws IOException {
        Show show = new Show();
        Properties props = new Properties();
        props.load(localFileInputStream);
        // A present but non-numeric id or end_time makes Long.parseLong throw
        // NumberFormatException.
        show.setId(props.getProperty("id") == null ? null : Long.parseLong(props.getProperty("id")));
        show.setAccessCode(props.getProperty("access_code", null));
        show.setHallName(props.getProperty("hall_name", null));
        show.setHallId(props.getProperty("hall_id", null));
        show.setFilmName(props.getProperty("film_name", null));
        show.setVoted(props.getProperty("voted") == null ? false : Boolean.parseBoolean(props.getProperty("voted")));
        show.setEndTime(props.getProperty("end_time") == null ? -1 : Long.parseLong(props.getProperty("end_time")));
        return show;
    }

    /**
     * Writes only fields that hold a value, which parsePropertiesFile reads back as the same
     * fallbacks. An end time of -1 is left out and comes back as -1.
     */
    public void storeToPropertiesFile(OutputStream localFileOutputStream) throws IOException {
        Properties props = new Properties();
        if (id != null) {
            // The decimal text is what Long.parseLong reads back in parsePropertiesFile.
            props.setProperty("id", "" + id);
        }
        if (accessCode != null) {
            props.setProperty("access_code", accessCode);
        }
        if (hallName != null) {
            props.setProperty("hall_name", hallName);
        }
        if (hallId != null) {
            props.setProperty("hall_id", hallId);
        }
        if (filmName != null) {
            props.setProperty("film_name", filmName);
        }
        if (voted != null) {
            props.setProperty("voted", "" + voted);
        }
        if (endTime != -1) {
            props.setProperty("end_time", "" + endTime);
        }
        // The empty string is written as the header comment of the stream.
        props.store(localFileOutputStream, "");
    }

    /**
     * Fields without an element keep fixed defaults: -1 for the numbers, false for stopped, "" for
     * most strings and null for hallId.
     */
    private static Show readShow(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "show");
        // A primitive boxed by the constructor, so a show read from XML always has a non-null id,
        // which is -1 when the element is missing.
        long id = -1;
        long startTime = -1;
        long endTime = -1;
        long realStartTime = -1;
        long filmDuration = -1;
        Boolean stopped = false;
        String hallName = "";
        // Unlike the other strings, hallId stays null when its element is absent.
        String hallId = null;
        String cinemaName = "";
        String cinemaAddress = "";
        String filmName = "";
        String filmDirector = "";
        String filmLogoUri = "";
        String accessCode = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("hallName")) {
                hallName = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "hallName");
            } else if (name.equals("hallId")) {
                hallId = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "hallId");
            } else if (name.equals("cinemaName")) {
                cinemaName = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "cinemaName");
            } else if (name.equals("cinemaAddress")) {
                cinemaAddress = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "cinemaAddress");
            } else if (name.equals("filmName")) {
                filmName = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "filmName");
            } else if (name.equals("filmDirector")) {
                filmDirector = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "filmDirector");
            } else if (name.equals("filmLogoUri")) {
                filmLogoUri = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "filmLogoUri");
            } else if (name.equals("accessCode")) {
                accessCode = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "accessCode");
            } else if (name.equals("id")) {
                // Long.parseLong throws NumberFormatException on empty or non-numeric text, which
                // stops parsing of the whole document.
                id = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "id");
            } else if (name.equals("startTime")) {
                startTime = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "startTime");
            } else if (name.equals("endTime")) {
                endTime = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "endTime");
            } else if (name.equals("realStartTime")) {
                realStartTime = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "realStartTime");
            } else if (name.equals("filmDuration")) {
                filmDuration = Long.parseLong(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "filmDuration");
            } else if (name.equals("stopped")) {
                // true only for the text "true" in any case; other text gives false.
                stopped = Boolean.parseBoolean(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "stopped");
            } else {
                ParseXmlUtils.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "show");
        return new Show(id, hallName, hallId, cinemaName, cinemaAddress, filmName, filmDirector, filmLogoUri, startTime, endTime, realStartTime, filmDuration, stopped, accessCode);
    }

    /**
     * Two shows with the same id are equal whatever their other fields; a null id on this object
     * throws NullPointerException for any object that is not itself.
     */
    @Override
    public boolean equals(Object show) {

        if (this == show) return true;
        if (show == null || getClass() != show.getClass()) return false;

        Show other = (Show) show;
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
