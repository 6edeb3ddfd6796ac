/*
 * Shows the server's version and this app's version on an about screen. onCreate inflates the
 * layout, then starts a background task that fetches the server version text through
 * ConnectionManager. When it finishes, onPostExecute runs on the main thread and fills both
 * version labels and their spoken descriptions. The app version is read from the package only
 * after the server request has succeeded.
 */
package pl.talmerix.am.mobile.ui;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.UIUtils;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        UIUtils.attachTBDelegate(findViewById(R.id.about_root));

        // The request runs off the main thread because a network call there would block the UI.
        // Its result, or null after an IOException, is passed to onPostExecute.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    return ConnectionManager.get(UrlUtils.version());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // When the fetch fails, both labels show "???" with an unknown-version
                // description. This includes the app version, which is only looked up in the other
                // branch.
                if (result == null) {
                    ((TextView) findViewById(R.id.serverVersion)).setText(getResources().getString(R.string.server_version) + " ???");
                    ((TextView) findViewById(R.id.appVersionName)).setText(getResources().getString(R.string.app_version) + " ???");

                    ((TextView) findViewById(R.id.serverVersion)).setContentDescription(getResources().getString(R.string.server_version) + " " + getResources().getString(R.string.version_unknown));
                    ((TextView) findViewById(R.id.appVersionName)).setContentDescription(getResources().getString(R.string.app_version) + " " + getResources().getString(R.string.version_unknown));
                } else {
                    ((TextView) findViewById(R.id.serverVersion)).setText(getResources().getString(R.string.server_version) + " " + result.replace("\n", ""));
                    ((TextView) findViewById(R.id.serverVersion)).setContentDescription(getResources().getString(R.string.server_version) + " " + result.replace("\n", "").replace(".", " "));

                    // If the package lookup fails, only a stack trace is printed, so the app
                    // version label keeps whatever text the layout gave it.
                    try {
                        // Newlines in the version name become semicolons. In the description
                        // below, dots become spaces, so "1.4" is read out as "1 4".
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.replace("\n", ";");
                        ((TextView) findViewById(R.id.appVersionName)).setText(getResources().getString(R.string.app_version) + " " + versionName);
                        ((TextView) findViewById(R.id.appVersionName)).setContentDescription(getResources().getString(R.string.app_version) + " " + versionName.replace(".", " "));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, and returning false lets the default handling run.
        return false;
    }
}
