/*
 * Holds one language version of a show's resources and builds instances from XML server responses.
 * parseXmlResult walks a collection root and hands each resourceLang child to readShowLang, while
 * parseSingleXmlResult expects a resourceLang element as the document root. Flags from XML
 * describe the available tracks and credits, while local flags (stored access code, stored zip,
 * download in progress) are set later through setters and combined by getState into a
 * ShowResourceState. Two instances are equal when they share the same package URI and language
 * code.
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

public class ShowLang {
    private String packageResourceUri;
    private String lang;
    private Boolean adAudio;
    private Boolean ccAudio;
    private Boolean ccTxt;
    private String adAuthor;
    private String adReader;
    private String ccReader;
    private String ccAuthor;
    private String ccTxtAuthor;
    /**
     * The three local flags start false and are not touched by either constructor, so getState can
     * unbox them on any new instance without a null value.
     */
    private Boolean accessCodeStored = false;
    private Boolean resourcesZipStored = false;
    private Boolean downloading = false;

    /**
     * Stays null until setDeleteTime is called.
     */
    private Long deleteTime = null;

    public ShowLang() {
    }

    /**
     * Leaves the local storage flags and deleteTime at their defaults; only the values read from
     * XML are set here.
     */
    public ShowLang(String packageResourceUri, String lang, Boolean adAudio, Boolean ccAudio, Boolean ccTxt, String adAuthor, String adReader, String ccReader, String ccAuthor, String ccTxtAuthor) {
        this.packageResourceUri = packageResourceUri;
        this.lang = lang;
        this.adAudio = adAudio;
        this.ccAudio = ccAudio;
        this.ccTxt = ccTxt;
        this.adAuthor = adAuthor;
        this.adReader = adReader;
        this.ccReader = ccReader;
        this.ccAuthor = ccAuthor;
        this.ccTxtAuthor = ccTxtAuthor;
    }

    /**
     * Identity is the pair (packageResourceUri, lang), so two instances with different flags or
     * authors still compare equal; both fields must be non-null on this instance, which the
     * no-argument constructor does not ensure.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShowLang showLang = (ShowLang) o;

        if (!packageResourceUri.equals(showLang.packageResourceUri)) return false;
        return lang.equals(showLang.lang);

    }

    /**
     * Uses the same two fields as equals, keeping the equals/hashCode contract for hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        int result = packageResourceUri.hashCode();
        result = 31 * result + lang.hashCode();
        return result;
    }

    public String getPackageResourceUri() {
        return packageResourceUri;
    }

    public void setPackageResourceUri(String packageResourceUri) {
        this.packageResourceUri = packageResourceUri;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Boolean getAdAudio() {
        return adAudio;
    }

    public void setAdAudio(Boolean adAudio) {
        this.adAudio = adAudio;
    }

    public Boolean getCcAudio() {
        return ccAudio;
    }

    public void setCcAudio(Boolean ccAudio) {
        this.ccAudio = ccAudio;
    }

    public Boolean getCcTxt() {
        return ccTxt;
    }

    public void setCcTxt(Boolean ccTxt) {
        this.ccTxt = ccTxt;
    }

    public Boolean getDownloading() {
        return downloading;
    }

    public void setDownloading(Boolean downloading) {
        this.downloading = downloading;
    }

    public String getAdAuthor() {
        return adAuthor;
    }

    public void setAdAuthor(String adAuthor) {
        this.adAuthor = adAuthor;
    }

    public String getAdReader() {
        return adReader;
    }

    public void setAdReader(String adReader) {
        this.adReader = adReader;
    }

    public String getCcReader() {
        return ccReader;
    }

    public void setCcReader(String ccReader) {
        this.ccReader = ccReader;
    }

    public String getCcTxtAuthor() {
        return ccTxtAuthor;
    }

    public void setCcTxtAuthor(String ccTxtAuthor) {
        this.ccTxtAuthor = ccTxtAuthor;
    }

    public String getCcAuthor() {
        return ccAuthor;
    }

    public void setCcAuthor(String ccAuthor) {
        this.ccAuthor = ccAuthor;
    }

    public Long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * An active download takes priority over every other flag; otherwise a missing zip always
     * gives readyToDownload, and a stored zip gives readyToShow with an access code or readyToScan
     * without one. For example downloading=false, accessCodeStored=false, resourcesZipStored=true
     * returns readyToScan.
     */
    public ShowResourceState getState() {
        if (downloading) {
            return ShowResourceState.downloading;
        } else if (accessCodeStored) {
            if (!resourcesZipStored) {
                return ShowResourceState.readyToDownload;
            } else {
                return ShowResourceState.readyToShow;
            }
        } else {
            if (!resourcesZipStored) {
                return ShowResourceState.readyToDownload;
            } else {
                return ShowResourceState.readyToScan;
            }
        }
    }

    public Boolean getAccessCodeStored() {
        return accessCodeStored;
    }

    public void setAccessCodeStored(Boolean accessCodeStored) {
        this.accessCodeStored = accessCodeStored;
    }

    public Boolean getResourcesZipStored() {
        return resourcesZipStored;
    }

    public void setResourcesZipStored(Boolean resourcesZipStored) {
        this.resourcesZipStored = resourcesZipStored;
    }

    /**
     * Returns one ShowLang per resourceLang child of the root collection element, in document
     * order; an empty collection gives an empty list.
     */
    public static List<ShowLang> parseXmlResult(String response) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // The string is re-encoded as UTF-8 bytes, and passing a null encoding lets the parser
        // detect the encoding from the stream.
        parser.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")),
                null);
        parser.nextTag();
        // Throws XmlPullParserException if the first element is not collection.
        parser.require(XmlPullParser.START_TAG, null, "collection");
        List<ShowLang> result = new ArrayList<ShowLang>();
        // Each child element is consumed fully by readShowLang or skip, so the first END_TAG seen
        // here is the closing collection tag, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("resourceLang")) {
                result.add(readShowLang(parser));
            } else {
                // Child elements with other names are passed over instead of failing the parse.
                ParseXmlUtils.skip(parser);
            }
        }
        return result;
    }

    /**
     * The first element of the response must be resourceLang itself, not a collection wrapper, or
     * readShowLang throws.
     */
    public static ShowLang parseSingleXmlResult(String response) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")),
                null);
        parser.nextTag();
        return readShowLang(parser);
    }

    /**
     * Must be called with the parser on a resourceLang start tag, and returns with it on the
     * matching end tag; children may appear in any order and a repeated child overwrites the
     * earlier value.
     */
    private static ShowLang readShowLang(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "resourceLang");

        // Absent flag elements default to false and absent credit elements to null.
        Boolean adAudio = false, ccAudio = false, ccTxt = false;
        // lang and packageResourceUri default to empty strings rather than null, so the result can
        // still be used by equals and hashCode when those elements are missing.
        String adAuthor = null, adReader = null, ccReader = null, ccAuthor = null, ccTxtAuthor = null, lang = "", packageResourceUri = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("packageResourceUri")) {
                // The require that follows checks that reading the text left the parser on the
                // element's own closing tag before the loop continues.
                packageResourceUri = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "packageResourceUri");
            } else if (name.equals("lang")) {
                lang = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "lang");
            } else if (name.equals("adAuthor")) {
                adAuthor = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "adAuthor");
            } else if (name.equals("adReader")) {
                adReader = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "adReader");
            } else if (name.equals("ccReader")) {
                ccReader = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "ccReader");
            } else if (name.equals("ccAuthor")) {
                ccAuthor = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "ccAuthor");
            } else if (name.equals("ccTxtAuthor")) {
                ccTxtAuthor = ParseXmlUtils.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "ccTxtAuthor");
            } else if (name.equals("adAudio")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so text such
                // as "1" or "yes" becomes false.
                adAudio = Boolean.parseBoolean(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "adAudio");
            } else if (name.equals("ccAudio")) {
                ccAudio = Boolean.parseBoolean(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "ccAudio");
            } else if (name.equals("ccTxt")) {
                ccTxt = Boolean.parseBoolean(ParseXmlUtils.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "ccTxt");
            } else {
                ParseXmlUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "resourceLang");
        // The local storage flags are not part of the XML and keep their false defaults.
        return new ShowLang(packageResourceUri, lang, adAudio, ccAudio, ccTxt, adAuthor, adReader, ccReader, ccAuthor, ccTxtAuthor);
    }
}
