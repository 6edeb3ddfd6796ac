/*
 * Robolectric tests of StartActivity: its three tabs, its navigation drawer, the cinema and TV
 * grids loaded from the test server, search and suggestion filtering, the scanner flow and the
 * feedback item driven by server config. Grids fill asynchronously, so listed() waits for a grid
 * to exist with the expected item count before a test uses it. Activities that the screen starts
 * are read through nextStarted() from the Robolectric shadow instead of being launched.
 */
package pl.talmerix.am.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.utils.IntentUtils;

public class StartActivityTest extends AppTest {

    /**
     * The null check is needed because a grid on a tab that has not been shown may not be in the
     * view tree yet; the count comes from the grid's adapter.
     */
    private static GridView listed(Activity activity, int gridId, int count) {
        waitFor(() -> activity.findViewById(gridId) != null && ((GridView) activity.findViewById(gridId)).getCount() == count);
        return activity.findViewById(gridId);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startScreenHasThreeTabsAndDrawerToEachScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(0).getText().toString());
        assertEquals("Cinema", tabs.getTabAt(1).getText().toString());
        assertEquals("TV", tabs.getTabAt(2).getText().toString());
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // items and screens are matched by index: each drawer entry must start the screen at the
        // same position.
        int[] items = {R.id.nav_my_films, R.id.nav_settings, R.id.nav_about};
        Class<?>[] screens = {MyFilmListActivity.class, GlobalSettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void cinemaListOpensFilmScreenById() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The cinema grid holds 3 shows, and the message view stays hidden while there are
        // results.
        GridView grid = listed(activity, R.id.cinemaFilmList, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.commonMessage).getVisibility());
        // Clicking position 0 opens the film screen by show id 1 with the TV flag false.
        grid.performItemClick(null, 0, 0);
        Intent film = nextStarted(activity);
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals(Long.valueOf(1), IntentUtils.getShowIdFromIntent(film));
        assertFalse(IntentUtils.getShowForTvFromIntent(film));
    }

    @Test
    public void cinemaListTellsOfFetchError() {
        // With nothing to reach on port 1, the fetch fails and the message view shows the error
        // text.
        System.setProperty("am.server", "http://localhost:1");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.commonMessage)).getText().toString().equals("Error fetching data"));
    }

    @Test
    public void tvListOpensFilmScreenByAccessCode() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(2).select();
        // The TV list opens the film by access code with the TV flag set, not by id.
        GridView grid = listed(activity, R.id.tvFilmList, 3);
        grid.performItemClick(null, 0, 0);
        Intent film = nextStarted(activity);
        assertEquals("TV1HARBOUR", IntentUtils.getAccessCodeFromIntent(film));
        assertTrue(IntentUtils.getShowForTvFromIntent(film));
    }

    @Test
    public void searchFiltersCurrentListAndCollapsingClearsIt() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        listed(activity, R.id.cinemaFilmList, 3);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // Submitting "harbour" leaves 1 of the 3 cinema shows.
        searchView.setQuery("harbour", true);
        GridView grid = listed(activity, R.id.cinemaFilmList, 1);
        assertEquals("Harbour Lights", ((Show) grid.getItemAtPosition(0)).getFilmName());
        searchView.setQuery("zzz", true);
        // A query that matches nothing empties the grid and shows "Nothing to show".
        waitFor(() -> ((TextView) activity.findViewById(R.id.commonMessage)).getText().toString().equals("Nothing to show"));
        // Collapsing the search view drops the filter, so the grid returns to all 3 shows.
        search.collapseActionView();
        listed(activity, R.id.cinemaFilmList, 3);
    }

    @Test
    public void pickedSuggestionFiltersCurrentList() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(2).select();
        listed(activity, R.id.tvFilmList, 3);
        // The suggestion provider returns 2 rows for "harb" here, well under the limit of 50.
        Cursor suggestions = app.getContentResolver().query(
                Uri.parse("content://pl.talmerix.am.searchauthority/search_suggest_query/harb?limit=50"), null, null, null, null);
        assertEquals(2, suggestions.getCount());
        // the search framework's part: SearchView shows the provider's rows as its suggestions
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        searchView.setSuggestionsAdapter(new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, suggestions,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));
        // The picked suggestion arrives as a VIEW intent on the provider's authority through
        // newIntent, and the TV list on screen narrows to a single show.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://pl.talmerix.am.searchauthority/1")));
        GridView grid = listed(activity, R.id.tvFilmList, 1);
        assertEquals("Night Harbour Stories", ((Show) grid.getItemAtPosition(0)).getFilmName());
    }

    @Test
    public void scannedCodeFromScannerTabOpensPlayer() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The scan button starts the barcode scanner for a result instead of a normal start.
        activity.findViewById(R.id.scanButton).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // the camera's part: the scanner activity hands back the code it read
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TV1HARBOUR"));
        // The scanned code goes straight to PlayerActivity, with no film screen between.
        Intent player = nextStarted(activity);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("TV1HARBOUR", IntentUtils.getAccessCodeFromIntent(player));
    }

    @Test
    public void feedbackItemFollowsServerConfig() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // The feedback item becomes visible once the server's feedback config is loaded, so the
        // test waits for that before using it.
        waitFor(() -> navigation.getMenu().findItem(R.id.nav_feedback).isVisible());
        navigation.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent feedback = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        // The item opens a VIEW intent whose address ends with the path the server supplied.
        assertTrue(feedback.getDataString().endsWith("/mob-91c2"));
    }
}
