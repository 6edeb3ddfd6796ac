/*
 * Wires a screen's toolbar and navigation drawer and routes the drawer's items to other screens. A
 * subclass calls initializeMenuDrawer after its layout is set, because the method looks up the
 * toolbar, drawer_layout and navigation views by id. The static feedback config then decides
 * whether the Feedback item shows and supplies the hash in its link.
 */
package pl.talmerix.am.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.FeedbackConfig;
import pl.talmerix.am.mobile.utils.ConnectionManager;

/**
 * A screen with the toolbar and the navigation drawer, the only way to My films, Settings and
 * About.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by StartActivity once the server's feedback config has loaded; null until then or when
     * loading failed.
     */
    public static FeedbackConfig feedbackConfig;

    /**
     * Null until initializeMenuDrawer runs, which is why updateFeedbackVisibility checks it.
     */
    private NavigationView navigationView;

    protected void initializeMenuDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes for every item, including any id that matches no branch below.
                drawer.closeDrawers();
                int id = item.getItemId();
                if (id == R.id.nav_start) {
                    startActivity(new Intent(BaseActivity.this, StartActivity.class));
                } else if (id == R.id.nav_my_films) {
                    startActivity(new Intent(BaseActivity.this, MyFilmListActivity.class));
                } else if (id == R.id.nav_settings) {
                    startActivity(new Intent(BaseActivity.this, GlobalSettingsActivity.class));
                } else if (id == R.id.nav_about) {
                    startActivity(new Intent(BaseActivity.this, AboutActivity.class));
                } else if (id == R.id.nav_feedback) {
                    // Opens a viewer for the server address followed by /am-feedback/ and the
                    // mobile hash. This dereference relies on the item being visible only when
                    // feedbackConfig is non-null.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectionManager.getCurrentServerAddress() + "/am-feedback/" + feedbackConfig.getMobileHash())));
                }
                // Returning true shows the item as selected.
                return true;
            }
        });
        updateFeedbackVisibility();
    }

    /**
     * Shows the Feedback item only when the feedback config says so.
     */
    protected void updateFeedbackVisibility() {
        // Before initializeMenuDrawer there is no menu yet, so the call does nothing; a later call
        // after the config loads updates the item.
        if (navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_feedback).setVisible(feedbackConfig != null && feedbackConfig.isFeedbackVisible());
        }
    }
}
