/*
 * Checks the model parsers and stores against small inline inputs: the XML readers' defaults and
 * skipping, the show properties round trip, the language state machine and the per-channel player
 * delays. It extends AppTest for the Robolectric runner and for the application context that
 * PlayerSettings needs.
 */
package pl.talmerix.am.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

import pl.talmerix.am.mobile.AppTest;

public class ModelTest extends AppTest {

    @Test
    public void showParserKeepsDefaultsSkipsUnknownAndFailsOnBadNumber() throws Exception {
        // The show inside ad is skipped along with its parent, so id 7 never appears. The filmName
        // nested in extra is skipped too, and &amp; decodes to &.
        List<Show> shows = Show.parseXmlResult("<collection><ad><show><id>7</id></show></ad>"
                + "<show><id>5</id><extra><filmName>inner</filmName></extra><filmName>A &amp; B</filmName></show></collection>");
        assertEquals(1, shows.size());
        Show show = shows.get(0);
        assertEquals(Long.valueOf(5), show.getId());
        assertEquals("A & B", show.getFilmName());
        // Absent fields keep their defaults: an empty string for text, null for the hall id, -1
        // for times and false for flags.
        assertEquals("", show.getHallName());
        assertNull(show.getHallId());
        assertEquals(-1, show.getStartTime());
        assertFalse(show.getStopped());
        try {
            // A non-numeric time is not swallowed; NumberFormatException reaches the caller.
            Show.parseSingleXmlResult("<show><startTime>soon</startTime></show>");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void otherParsersReadTheirElements() throws Exception {
        List<ShowLang> langs = ShowLang.parseXmlResult("<collection><resourceLang><packageResourceUri>p1</packageResourceUri>"
                + "<adAudio>TRUE</adAudio><ccTxt>yes</ccTxt><adAuthor></adAuthor></resourceLang></collection>");
        assertEquals("p1", langs.get(0).getPackageResourceUri());
        assertEquals("", langs.get(0).getLang());
        // Only a case-insensitive true counts, so TRUE reads as true and yes reads as false.
        assertTrue(langs.get(0).getAdAudio());
        assertFalse(langs.get(0).getCcTxt());
        // An empty element gives an empty string, while an absent one stays null.
        assertEquals("", langs.get(0).getAdAuthor());
        assertNull(langs.get(0).getCcReader());

        ShowTime time = ShowTime.parseSingleXmlResult("<show_time><realStartTime>1000</realStartTime><stopped>true</stopped></show_time>");
        assertEquals(1000, time.getRealStartTime());
        // realStartTime is read on its own, and the absent startTime stays -1.
        assertEquals(-1, time.getStartTime());
        assertTrue(time.getStopped());

        FeedbackConfig feedback = FeedbackConfig.parseSingleXmlResult("<feedback_config><mobileHash>m</mobileHash></feedback_config>");
        assertEquals("m", feedback.getMobileHash());
        assertNull(feedback.getWebHash());
        // Visibility defaults to false when the reply omits it.
        assertFalse(feedback.isFeedbackVisible());

        // The code is read from the inner element of the same name, and text alone in the outer
        // element gives an empty string.
        assertEquals("c0de", PackageCode.parseSingleXmlResult(
                "<resourcePackageCode>x<resourcePackageCode>c0de</resourcePackageCode></resourcePackageCode>").getResourcePackageCode());
        assertEquals("", PackageCode.parseSingleXmlResult("<resourcePackageCode>x</resourcePackageCode>").getResourcePackageCode());

        // The other element is skipped, and the two hints keep document order.
        List<Hint> hints = Hint.parseXmlResult("<collection><filmHint><hint>Alpha</hint></filmHint><other/><filmHint><hint>Beta</hint></filmHint></collection>");
        assertEquals(2, hints.size());
        assertEquals("Beta", hints.get(1).getHint());
    }

    @Test
    public void showPropertiesFileKeepsItsSubset() throws Exception {
        // Only part of the show survives the file: the id, access code, film name, end time and
        // voted mark, while the hall id and cinema name read back null.
        Show show = new Show(3L, "Hall", null, "Cinema", null, "Film", null, null, 10, 20, 0, 0, false, "CODE");
        show.setVoted(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        show.storeToPropertiesFile(out);
        Show read = Show.parsePropertiesFile(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(Long.valueOf(3), read.getId());
        assertEquals("CODE", read.getAccessCode());
        assertEquals("Film", read.getFilmName());
        assertNull(read.getHallId());
        assertNull(read.getCinemaName());
        assertEquals(20, read.getEndTime());
        assertTrue(read.getVoted());

        show.setEndTime(-1);
        out.reset();
        show.storeToPropertiesFile(out);
        // An end time of -1 is left out of the file; Properties.store writes ISO-8859-1, which is
        // why the output is decoded that way.
        assertFalse(out.toString("ISO-8859-1").contains("end_time"));
    }

    @Test
    public void languageStateFollowsItsFlags() {
        ShowLang lang = new ShowLang("p", "en", true, true, true, null, null, null, null, null);
        // Only both flags give readyToShow, a stored zip without its code gives readyToScan, and
        // downloading overrides the rest.
        assertEquals(ShowResourceState.readyToDownload, lang.getState());
        lang.setAccessCodeStored(true);
        assertEquals(ShowResourceState.readyToDownload, lang.getState());
        lang.setResourcesZipStored(true);
        assertEquals(ShowResourceState.readyToShow, lang.getState());
        lang.setAccessCodeStored(false);
        assertEquals(ShowResourceState.readyToScan, lang.getState());
        lang.setDownloading(true);
        assertEquals(ShowResourceState.downloading, lang.getState());
    }

    @Test
    public void playerSettingsKeepDelayPerChannel() {
        // Settings that were never written give a balance of 0.5 and the own delay for any
        // channel.
        PlayerSettings defaults = PlayerSettings.readSettings(app);
        assertEquals(0.5f, defaults.getAdCcBalance(), 0);
        assertEquals(TvDelayEnum.own, defaults.getChannelDelay("any").getDelayId());

        PlayerSettings settings = new PlayerSettings();
        settings.setDelay(1500);
        settings.setChannelDelay("tv-one", new TvDelay(TvDelayEnum.upc, 700));
        settings.setChannelDelay("tv-two", new TvDelay(TvDelayEnum.own, 1200));
        PlayerSettings.writeSettings(app, settings);

        PlayerSettings read = PlayerSettings.readSettings(app);
        // The global delay and each channel's own entry survive writeSettings followed by
        // readSettings.
        assertEquals(1500, read.getDelay());
        assertEquals(TvDelayEnum.upc, read.getChannelDelay("tv-one").getDelayId());
        assertEquals(700, (int) read.getChannelDelay("tv-one").getDelayValue());
        // the last channel set is the default for channels without their own entry
        assertEquals(1200, (int) read.getChannelDelay("tv-three").getDelayValue());
    }
}
