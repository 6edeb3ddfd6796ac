/*
 * Keeps one app-wide flag and loads or stores it under the key dont_show_expired_shows in the
 * private "global_settings" SharedPreferences file. readSettings builds a new instance on each
 * call and gives false when nothing has been stored; writeSettings replaces the stored value.
 */
package pl.talmerix.am.mobile.model;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {
    private boolean dontShowExpiredShows;

    public boolean isDontShowExpiredShows() {
        return dontShowExpiredShows;
    }

    public void setDontShowExpiredShows(boolean dontShowExpiredShows) {
        this.dontShowExpiredShows = dontShowExpiredShows;
    }

    public static GlobalSettings readSettings(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        GlobalSettings settings = new GlobalSettings();
        settings.setDontShowExpiredShows(sharedPref.getBoolean("dont_show_expired_shows", false));
        return settings;
    }

    public static void writeSettings(Context context, GlobalSettings settings) {
        SharedPreferences sharedPref = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("dont_show_expired_shows", settings.isDontShowExpiredShows());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readSettings call straight after sees the new value.
        editor.apply();
    }
}
