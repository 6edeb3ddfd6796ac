/*
 * Keeps the extra keys private, so the code that builds these intents and the code that reads them
 * agree on names and types.
 */
package pl.talmerix.am.mobile.utils;

import android.content.Context;
import android.content.Intent;

import pl.talmerix.am.mobile.ui.FilmActivity;
import pl.talmerix.am.mobile.ui.PlayerActivity;

/**
 * Builds the intents that open the film and player screens, and reads their extras back.
 */
public class IntentUtils {
    private static final String SHOW_ID = "show_id";
    private static final String ACCESS_CODE = "access_code";
    private static final String SHOW_FOR_TV = "show_for_tv";
    private static final String RESOURCE_PACKAGE_URI = "resource_package_uri";

    /**
     * The two film intents carry either the show id or the access code, never both; the one that
     * was not set reads back as null.
     */
    public static Intent buildIntentForFilm(Context context, Long showId, boolean forTv) {
        Intent intent = new Intent(context, FilmActivity.class);
        intent.putExtra(SHOW_ID, showId);
        intent.putExtra(SHOW_FOR_TV, forTv);
        return intent;
    }

    public static Intent buildIntentForFilm(Context context, String accessCode, boolean forTv) {
        Intent intent = new Intent(context, FilmActivity.class);
        intent.putExtra(ACCESS_CODE, accessCode);
        intent.putExtra(SHOW_FOR_TV, forTv);
        return intent;
    }

    /**
     * A null resourcePackageUri leaves the language to the player, which picks it by locale.
     */
    public static Intent buildIntentForShow(Context context, String accessCode, String resourcePackageUri, boolean forTv) {
        // Unlike the film intents, this one carries the access code and the package choice
        // together to PlayerActivity.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(ACCESS_CODE, accessCode);
        intent.putExtra(RESOURCE_PACKAGE_URI, resourcePackageUri);
        intent.putExtra(SHOW_FOR_TV, forTv);
        return intent;
    }

    public static Long getShowIdFromIntent(Intent intent) {
        // The Long travels as a Serializable extra; an intent without it gives null.
        return (Long) intent.getSerializableExtra(SHOW_ID);
    }

    public static String getAccessCodeFromIntent(Intent intent) {
        return intent.getStringExtra(ACCESS_CODE);
    }

    public static boolean getShowForTvFromIntent(Intent intent) {
        // Returns false when the extra is absent.
        return intent.getBooleanExtra(SHOW_FOR_TV, false);
    }

    public static String getChoosedResourcePackageUriFromIntent(Intent intent) {
        // Returns null when the extra is absent or when buildIntentForShow was given null.
        return intent.getStringExtra(RESOURCE_PACKAGE_URI);
    }
}
