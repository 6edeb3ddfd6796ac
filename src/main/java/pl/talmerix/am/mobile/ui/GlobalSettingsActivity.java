/*
 * Shows the settings screen with one checkbox for hiding expired shows, reads the stored settings
 * when created and writes them back on every change of the box.
 */
package pl.talmerix.am.mobile.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.GlobalSettings;

// Activity ustawień
public class GlobalSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_settings);

        final GlobalSettings gs = GlobalSettings.readSettings(this);
        final CheckBox dontShowCb = (CheckBox)findViewById(R.id.dont_show_expired_shows_cb);
        dontShowCb.setChecked(gs.isDontShowExpiredShows());
        // Each toggle updates the settings object read above and saves it straight away, so there
        // is no separate save step.
        dontShowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gs.setDontShowExpiredShows(dontShowCb.isChecked());
                GlobalSettings.writeSettings(GlobalSettingsActivity.this, gs);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen from showing an options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

}
