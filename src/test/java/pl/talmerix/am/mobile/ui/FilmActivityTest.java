/*
 * Robolectric tests that drive FilmActivity through intents built by IntentUtils, opening a film
 * either by show id or by access code with the TV flag set. Each test reads the state of a
 * language row from the content description of its action button, such as "Download", "Scan code",
 * "Downloading" or "Play". The player service is bound through bindPlayerService from AppTest
 * before each activity is built, and the film names, codes and package uris come from the test
 * server's catalogue. Activities that the screen starts are read back from the Robolectric shadow
 * instead of being launched.
 */
package pl.talmerix.am.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.StorageManager;

public class FilmActivityTest extends AppTest {

    /**
     * The default-language row is added only after the film data arrives, so this waits until the
     * container holds exactly one child; reading child 0 before then would return null.
     */
    private static View defaultRow(FilmActivity activity) {
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.default_language_container)).getChildCount() == 1);
        return ((ViewGroup) activity.findViewById(R.id.default_language_container)).getChildAt(0);
    }

    @Test
    public void showsFilmByIdWithItsLanguageVersions() {
        bindPlayerService();
        // setup() takes the activity through create, start and resume, so loading has begun when
        // the next line runs.
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, IntentUtils.buildIntentForFilm(app, 1L, false)).setup().get();
        View row = defaultRow(activity);
        assertEquals("The Long Night", text(activity.getWindow().getDecorView(), R.id.filmName));
        assertEquals("Duration: 02:00:00", text(activity.getWindow().getDecorView(), R.id.filmEnd));
        assertEquals("English", text(row, R.id.langName));
        assertEquals("Download", row.findViewById(R.id.filmActionButton).getContentDescription());
        ViewGroup others = activity.findViewById(R.id.filmLangList);
        // Other languages start collapsed; the button makes the list visible, and its first child
        // is the Polish row.
        assertEquals(View.GONE, others.getVisibility());
        activity.findViewById(R.id.show_other_languages_btn).performClick();
        assertEquals(View.VISIBLE, others.getVisibility());
        assertEquals("Polish", text(others.getChildAt(0), R.id.langName));
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_my_films, 0);
        // The shadow records the started intent instead of launching MyFilmListActivity.
        assertEquals(MyFilmListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedPackageOfShowOpenedByIdIsPlayedAfterScan() {
        bindPlayerService();
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, IntentUtils.buildIntentForFilm(app, 1L, false)).setup().get();
        // For a show opened by id, the first click downloads the package and the test expects the
        // button to turn into "Scan code" instead of "Play".
        defaultRow(activity).findViewById(R.id.filmActionButton).performClick();
        waitFor(() -> "Scan code".contentEquals(defaultRow(activity).findViewById(R.id.filmActionButton).getContentDescription()));
        defaultRow(activity).findViewById(R.id.filmActionButton).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is delivered with the code under the "SCAN_RESULT" extra; the activity then
        // starts the player with that code and the already downloaded package uri.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LUNA1NIGHT"));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("LUNA1NIGHT", IntentUtils.getAccessCodeFromIntent(player));
        assertEquals("show1_en", IntentUtils.getChoosedResourcePackageUriFromIntent(player));
    }

    @Test
    public void downloadsPackageByAccessCodeAndOffersPlay() {
        bindPlayerService();
        // Opened by access code with the TV flag set, the download leads straight to "Play" with
        // no scan step.
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, IntentUtils.buildIntentForFilm(app, "TV1HARBOUR", true)).setup().get();
        defaultRow(activity).findViewById(R.id.filmActionButton).performClick();
        waitFor(() -> "Play".contentEquals(defaultRow(activity).findViewById(R.id.filmActionButton).getContentDescription()));
        // A new StorageManager reads the same app storage, so it sees the package and the show,
        // with its access code, that the download wrote.
        StorageManager storage = new StorageManager(app);
        assertTrue(storage.containsFilm(11L, "show11_en"));
        assertEquals("TV1HARBOUR", storage.getShow(11L).getAccessCode());
        assertTrue(text(defaultRow(activity), R.id.removeDate).startsWith("Removed"));
        // The second click, now on "Play", starts PlayerActivity with the stored package uri.
        defaultRow(activity).findViewById(R.id.filmActionButton).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("show11_en", IntentUtils.getChoosedResourcePackageUriFromIntent(player));
    }

    @Test
    public void reopenedFilmScreenShowsEveryDownloadStillRunning() {
        bindPlayerService();
        FilmActivity first = Robolectric.buildActivity(FilmActivity.class, IntentUtils.buildIntentForFilm(app, 1L, false)).setup().get();
        defaultRow(first);
        // The Polish row exists only after the list is expanded.
        first.findViewById(R.id.show_other_languages_btn).performClick();
        // the service's download task is held, so the Polish package stays downloading
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ((ViewGroup) first.findViewById(R.id.filmLangList)).getChildAt(0).findViewById(R.id.filmActionButton).performClick();
        // Restoring the default executor lets later tasks run, but the task that was held never
        // runs, so the Polish download stays in progress.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The second activity learns of the running download from the shared service: the Polish
        // row shows "Downloading", while the untouched English row stays on "Download".
        FilmActivity second = Robolectric.buildActivity(FilmActivity.class, IntentUtils.buildIntentForFilm(app, 1L, false)).setup().get();
        assertEquals("Download", defaultRow(second).findViewById(R.id.filmActionButton).getContentDescription());
        assertEquals("Downloading", ((ViewGroup) second.findViewById(R.id.filmLangList)).getChildAt(0).findViewById(R.id.filmActionButton).getContentDescription());
    }

    @Test
    public void packageThatCannotBeStoredEndsAsFailedDownload() throws IOException {
        // The directory has to exist so that a plain file named after show 11 can occupy the path
        // of its package folder.
        File shows = new File(app.getFilesDir(), "shows");
        shows.mkdirs();
        // a file where the show's package folder belongs
        new File(shows, "11").createNewFile();
        bindPlayerService();
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, IntentUtils.buildIntentForFilm(app, "TV1HARBOUR", true)).setup().get();
        defaultRow(activity).findViewById(R.id.filmActionButton).performClick();
        // The failure is reported as a toast. Waiting for it makes sure the download has ended
        // before the button is checked for its return to "Download".
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No show data", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", defaultRow(activity).findViewById(R.id.filmActionButton).getContentDescription());
    }
}
