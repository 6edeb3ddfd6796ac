/*
 * Holds playback preferences (mute and disable flags, a balance, a caption scale and a global
 * delay) plus per-channel TvDelay entries with a fallback default. These persist in the private
 * "player_settings" SharedPreferences file. Each channel delay is stored as a pair of keys,
 * delay_<channelId>_id and delay_<channelId>_value. readSettings rebuilds the map by scanning
 * every stored key, and writeSettings writes each map entry and then the default pair.
 */
package pl.talmerix.am.mobile.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PlayerSettings {
    private boolean muteCc;
    private boolean muteAd;
    private boolean disableCc;
    private float adCcBalance;
    private float captionsScale;
    private int delay;
    /**
     * Returned by getChannelDelay for any channel without its own entry.
     */
    private TvDelay defaultDelay = TvDelay.getDelay(TvDelayEnum.own);
    private Map<String, TvDelay> tvDelays = new HashMap<>();

    private boolean dontShowSilenceDialog;

    public boolean isDontShowSilenceDialog() {
        return dontShowSilenceDialog;
    }

    public void setDontShowSilenceDialog(boolean dontShowSilenceDialog) {
        this.dontShowSilenceDialog = dontShowSilenceDialog;
    }

    public boolean isMuteAd() {
        return muteAd;
    }

    public void setMuteAd(boolean muteAd) {
        this.muteAd = muteAd;
    }

    public boolean isMuteCc() {
        return muteCc;
    }

    public void setMuteCc(boolean muteCc) {
        this.muteCc = muteCc;
    }

    public boolean isDisableCc() {
        return disableCc;
    }

    public void setDisableCc(boolean disableCc) {
        this.disableCc = disableCc;
    }

    public float getAdCcBalance() {
        return adCcBalance;
    }

    public void setAdCcBalance(float adCcBalance) {
        this.adCcBalance = adCcBalance;
    }

    public float getCaptionsScale() {
        return captionsScale;
    }

    public void setCaptionsScale(float captionsScale) {
        this.captionsScale = captionsScale;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Also replaces defaultDelay, so the last delay set for any channel becomes the fallback:
     * after setting "A" to d1, getChannelDelay("B") returns d1.
     */
    public void setChannelDelay(String channelId, TvDelay delay) {
        this.defaultDelay = delay;
        this.tvDelays.put(channelId, delay);
    }

    /**
     * A map entry, even one holding null, takes precedence over defaultDelay.
     */
    public TvDelay getChannelDelay(String channelId) {
        TvDelay channelDelay = null;
        if (tvDelays.containsKey(channelId)) {
            channelDelay = tvDelays.get(channelId);
        } else {
            channelDelay = defaultDelay;
        }

        return channelDelay;
    }

    public static PlayerSettings readSettings(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
        PlayerSettings settings = new PlayerSettings();
        settings.setMuteCc(sharedPref.getBoolean("mute_cc", false));
        settings.setDontShowSilenceDialog(sharedPref.getBoolean("dont_show_silence_dialog", false));
        settings.setMuteAd(sharedPref.getBoolean("mute_ad", false));
        settings.setDisableCc(sharedPref.getBoolean("disable_cc", false));
        // Both floats default to 0.5f when nothing has been saved.
        settings.setAdCcBalance(sharedPref.getFloat("ad_cc_balance", 0.5f));
        settings.setCaptionsScale(sharedPref.getFloat("captions_scale", 0.5f));
        settings.setDelay(sharedPref.getInt("delay", 0));
        // getAll returns every stored entry, which lets the loop find the channel ids without a
        // separate index key.
        Map<String, ?> prefsMap = sharedPref.getAll();
        for (String key : prefsMap.keySet()) {
            // For "delay_42_id", tempKey is "42_id" and channelId is "42". The key
            // "delay_default_id" also matches, which adds a "default" entry to the map. Keys
            // ending in "_value" do not match, so each pair is handled once.
            if (key.startsWith("delay_") && key.endsWith("_id")) {
                String tempKey = key.substring("delay_".length());
                String channelId = tempKey.substring(0 , tempKey.length() - "_id".length() );
                String delayId = (String)prefsMap.get("delay_" + channelId + "_id");
                Integer delayValue = (Integer)prefsMap.get("delay_" + channelId + "_value");
                // TvDelayEnum.valueOf throws IllegalArgumentException when the stored id is not
                // the exact name of a constant.
                settings.tvDelays.put(channelId, new TvDelay(TvDelayEnum.valueOf(delayId), delayValue));
            }
        }
        // Read after the loop with fallbacks "own" and 0, so defaultDelay always comes from the
        // stored pair or those defaults, never from the map.
        settings.defaultDelay = new TvDelay(TvDelayEnum.valueOf(sharedPref.getString("delay_default_id", "own")), sharedPref.getInt("delay_default_value", 0));
        return settings;
    }

    public static void writeSettings(Context context, PlayerSettings settings) {
        SharedPreferences sharedPref = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("mute_cc", settings.isMuteCc());
        editor.putBoolean("mute_ad", settings.isMuteAd());
        editor.putBoolean("dont_show_silence_dialog", settings.isDontShowSilenceDialog());
        editor.putBoolean("disable_cc", settings.isDisableCc());
        editor.putFloat("ad_cc_balance", settings.getAdCcBalance());
        editor.putFloat("captions_scale", settings.getCaptionsScale());
        editor.putInt("delay", settings.getDelay());
        // Only adds or overwrites pairs; stored pairs whose channel is not in the map stay in the
        // file.
        for (String channelId : settings.tvDelays.keySet()) {
            editor.putString("delay_" + channelId + "_id", settings.tvDelays.get(channelId).getDelayId().toString());
            editor.putInt("delay_" + channelId + "_value", settings.tvDelays.get(channelId).getDelayValue());
        }
        // Comes after the loop, so if the map holds a "default" entry, its pair is overwritten
        // here by defaultDelay.
        editor.putString("delay_default_id", settings.defaultDelay.getDelayId().toString());
        editor.putInt("delay_default_value", settings.defaultDelay.getDelayValue());

        editor.apply();
    }
}
