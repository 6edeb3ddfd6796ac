/*
 * Tests of the utility layer against the test server: URL building from the "am.server" property,
 * ConnectionManager's error handling and downloads, StorageManager's shows, codes, packages and
 * their removal, SntpClient's clock offset, and the search suggestion provider. storePackage
 * copies a package from the server straight into a storage stream, passing the end time that
 * storage later uses to decide when the package expires. Some tests change system properties or
 * the server's NTP offset, and the NTP test puts the offset back in a finally block.
 */
package pl.talmerix.am.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;

import com.downloader.PRDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.model.ShowPackage;

public class UtilsTest extends AppTest {

    @Test
    public void urlsStartFromServerAddressReadAtCallTime() {
        // The property is read on every call, so setting it changes the addresses that follow at
        // once.
        System.setProperty("am.server", "http://example.test");
        // A null filter adds no query, while an empty filter still adds "filter=".
        assertEquals("http://example.test/am-api/client/show/list_tv_shows", UrlUtils.listTvShows(null));
        assertEquals("http://example.test/am-api/client/show/list_cinema_shows?filter=", UrlUtils.listCinemaShows(""));
        // A null id is written into the path as the text "null".
        assertEquals("http://example.test/am-api/client/show/id/null", UrlUtils.show((Long) null));
        assertEquals("http://example.test/am-api/client/show/ABC/p1/code", UrlUtils.resourcePackageCode("ABC", "p1"));
        assertEquals("http://example.test/am-api/version/", UrlUtils.version());
        System.clearProperty("am.server");
        // Once the property is cleared, addresses start from the default localhost:8080.
        assertEquals("http://localhost:8080/am-api/config/feedback", UrlUtils.feedbackConfig());
    }

    @Test
    public void connectionFailsOnErrorReplies() throws Exception {
        try {
            // An error reply makes get throw IOException, so reaching fail() means the server's
            // refusal was not reported.
            ConnectionManager.get(UrlUtils.show("NO-SUCH-CODE"));
            fail();
        } catch (IOException expected) {
        }
        try {
            // A score of 6 is refused, while a score of 1 for the same package is accepted and
            // recorded as code/package/score.
            ConnectionManager.post(UrlUtils.score("LUNA2HARBOUR"), Map.of("resourcePackageUri", "show2_en", "score", "6"));
            fail();
        } catch (IOException expected) {
        }
        ConnectionManager.post(UrlUtils.score("LUNA2HARBOUR"), Map.of("resourcePackageUri", "show2_en", "score", "1"));
        assertTrue(server.scores().contains("LUNA2HARBOUR/show2_en/1"));
    }

    @Test
    public void downloadReportsProgressThenFinishOrCancel() {
        List<String> events = new ArrayList<>();
        // Records each callback as a string so that the order of events can be checked.
        IProgressIndicator indicator = new IProgressIndicator() {
            public void onProgressChange(int percent) {
                events.add("" + percent);
            }

            public void onError() {
                events.add("error");
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onFinish(String filePath) {
                events.add("finish " + new File(filePath).length());
            }
        };
        ConnectionManager.getBinaryToFile(UrlUtils.resourcePackage("show1_en"), indicator, app);
        waitFor(() -> events.size() > 0 && events.get(events.size() - 1).startsWith("finish"));
        // A successful download reports 100 just before finishing, and the finished file is not
        // empty.
        assertEquals("100", events.get(events.size() - 2));
        assertTrue(!events.get(events.size() - 1).equals("finish 0"));

        events.clear();
        ConnectionManager.getBinaryToFile(UrlUtils.resourcePackage("show1_en"), indicator, app);
        // Cancelling right after the start gives exactly one event, cancel, with no progress or
        // error.
        PRDownloader.cancelAll();
        waitFor(() -> events.contains("cancel"));
        assertEquals(List.of("cancel"), events);

        events.clear();
        // An unknown package ends in error.
        ConnectionManager.getBinaryToFile(UrlUtils.resourcePackage("no-such-package"), indicator, app);
        waitFor(() -> events.contains("error"));
    }

    /**
     * try-with-resources closes both streams, so storage sees the finished file once the method
     * returns; endTime is the show's end that storage compares against.
     */
    private static void storePackage(StorageManager storage, long id, String uri, long endTime) throws IOException {
        try (InputStream in = new URL(UrlUtils.resourcePackage(uri)).openStream();
             OutputStream out = storage.getFileStreamToStorePackageResource(id, uri, endTime)) {
            in.transferTo(out);
        }
    }

    @Test
    public void storageKeepsShowsCodesAndPackages() throws Exception {
        StorageManager storage = new StorageManager(app);
        storage.storeShow(new Show(1L, "Hall 1", "luna-1", null, null, "The Long Night", null, null, 0, 0, 0, 0, false, "LUNA1NIGHT"));
        // Show 2 is stored with an empty access code, so containsAccessCode is false for it.
        storage.storeShow(new Show(2L, "Hall 2", "luna-2", null, null, "Harbour Lights", null, null, 0, 0, 0, 0, false, ""));
        assertEquals(Long.valueOf(1), storage.getShow("LUNA1NIGHT").getId());
        assertNull(storage.getShow("OTHER"));
        assertTrue(storage.containsAccessCode(1L));
        assertFalse(storage.containsAccessCode(2L));
        storage.markAsVoted(1L);
        // Storing show 1 again keeps its voted flag.
        storage.storeShow(new Show(1L, "Hall 1", "luna-1", null, null, "The Long Night", null, null, 0, 0, 0, 0, false, "LUNA1NIGHT"));
        assertTrue(storage.getShow(1L).getVoted());

        // Resource codes are kept per show and package, so the Polish package of the same show has
        // none.
        storage.storeResourceCode(1L, "show1_en", "Rt5vW8pz");
        assertEquals("Rt5vW8pz", storage.getResourceCode(1L, "show1_en"));
        assertNull(storage.getResourceCode(1L, "show1_pl"));
        storePackage(storage, 1L, "show1_en", System.currentTimeMillis());
        // With the right code, the package yields uris for its text subtitles and audio
        // description; it holds no audio subtitles, so that uri is null.
        ShowPackage decoded = storage.generateShowPackage(1L, "show1_en", "Rt5vW8pz");
        assertTrue(decoded.getTxtSubtitleUri().getPath().endsWith("txt_subtitle.ttml"));
        assertTrue(decoded.getAudioAudiodescrUri().getPath().endsWith("audio_audiodescr.mp3"));
        assertNull(decoded.getAudioSubtitleUri());
        try {
            // A wrong code makes generateShowPackage throw IOException instead of returning a
            // package.
            storage.generateShowPackage(1L, "show1_en", "wrong");
            fail();
        } catch (IOException expected) {
        }

        // Removing show 1 deletes both the show and its package, leaving only show 2.
        storage.removeFilm(1L);
        assertNull(storage.getShow(1L));
        assertFalse(storage.containsFilm(1L, "show1_en"));
        assertEquals(1, storage.getShowIds().size());
    }

    @Test
    public void packageGoesOnceItsShowEndedPlusDelay() throws Exception {
        StorageManager storage = new StorageManager(app);
        storage.storeShow(new Show(2L, "Hall 2", "luna-2", null, null, "Harbour Lights", null, null, 0, 0, 0, 0, false, "LUNA2HARBOUR"));
        long now = System.currentTimeMillis();
        // Show 2 ended 1 s more than the delay ago, while show 1 is still 60 s inside it; a fresh
        // StorageManager no longer holds show 2's package but still holds show 1's.
        storePackage(storage, 2L, "show2_en", now - TimeConst.REMOVE_RESOURCE_DELAY_TIME - 1000);
        storePackage(storage, 1L, "show1_en", now - TimeConst.REMOVE_RESOURCE_DELAY_TIME + 60_000);
        storage.storeShow(new Show(1L, "Hall 1", "luna-1", null, null, "The Long Night", null, null, 0, 0, 0, 0, false, "LUNA1NIGHT"));
        StorageManager later = new StorageManager(app);
        assertFalse(later.containsFilm(2L, "show2_en"));
        assertTrue(later.containsFilm(1L, "show1_en"));
    }

    @Test
    public void sntpClientKeepsMeasuredOffset() {
        // The server's NTP clock runs 60 s ahead; the offset measured by requestTime must be
        // within 1 s of that.
        server.setNtpClockOffset(60_000);
        SntpClient client = new SntpClient();
        try {
            client.requestTime();
        } finally {
            server.setNtpClockOffset(0);
        }
        long offset = client.getNow() - System.currentTimeMillis();
        assertTrue("offset " + offset, Math.abs(offset - 60_000) < 1000);
        // With the port set to 1, the next request gets no answer and getNow keeps the offset
        // measured before.
        System.setProperty("am.ntp.port", "1");
        client.requestTime();
        assertTrue(Math.abs(client.getNow() - System.currentTimeMillis() - 60_000) < 1000);
    }

    @Test
    public void suggestionsNeedThreeLettersAndKeepTheLimit() {
        Uri base = Uri.parse("content://pl.talmerix.am.searchauthority/search_suggest_query");
        // Queries shorter than three letters return no rows.
        Cursor shortQuery = app.getContentResolver().query(base.buildUpon().appendPath("ha").appendQueryParameter("limit", "5").build(), null, null, null, null);
        assertEquals(0, shortQuery.getCount());
        // limit=1 caps the result at one row, and column 1 holds the show name.
        Cursor limited = app.getContentResolver().query(base.buildUpon().appendPath("har").appendQueryParameter("limit", "1").build(), null, null, null, null);
        assertEquals(1, limited.getCount());
        limited.moveToFirst();
        assertEquals("Harbour Lights", limited.getString(1));
    }
}
