/*
 * Checks the global option that hides expired shows and the versions shown on the About screen.
 * The option is saved through GlobalSettings by clicking its checkbox, and a StartActivity created
 * afterwards lists two shows in each grid instead of the three that the other tests see. About
 * shows the server's version and the app's version, and it falls back to "???" for both when the
 * server cannot be reached.
 */
package pl.talmerix.am.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.GlobalSettings;

public class SettingsAndAboutTest extends AppTest {

    @Test
    public void hidingExpiredShowsIsSavedAndObeyedByBothLists() {
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        // A single click turns the option on and saves it at once.
        settings.findViewById(R.id.dont_show_expired_shows_cb).performClick();
        assertTrue(GlobalSettings.readSettings(app).isDontShowExpiredShows());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With the option on, the cinema grid holds 2 shows.
        waitFor(() -> ((GridView) start.findViewById(R.id.cinemaFilmList)).getCount() == 2);
        ((TabLayout) start.findViewById(R.id.tab)).getTabAt(2).select();
        // The TV grid is looked up again on each poll because it may not exist before its tab is
        // selected.
        waitFor(() -> start.findViewById(R.id.tvFilmList) != null && ((GridView) start.findViewById(R.id.tvFilmList)).getCount() == 2);
    }

    private static String text(AboutActivity about, int id) {
        return text(about.getWindow().getDecorView(), id);
    }

    @Test
    public void aboutShowsServerAndAppVersions() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> text(about, R.id.serverVersion).equals("Server version: 2.4.0"));
        assertEquals("App version: 1.0", text(about, R.id.appVersionName));
    }

    @Test
    public void aboutShowsUnknownVersionsWithoutServer() {
        // Points the server address at port 1 on localhost, so the version request fails.
        System.setProperty("am.server", "http://localhost:1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> text(about, R.id.serverVersion).equals("Server version: ???"));
        // The app version also falls back to "???" in this case.
        assertEquals("App version: ???", text(about, R.id.appVersionName));
    }
}
