/*
 * Feeds the system search box with film title hints fetched from the server. Each row's intent
 * data id is its position in the hint list, which StartActivity's onNewIntent reads back to find
 * the text of the chosen suggestion.
 */
package pl.talmerix.am.mobile.ui;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.model.Hint;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class SearchSuggestionProvider extends ContentProvider {

    private List<Hint> hints;

    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});

        // The query is uppercased before use, and a query shorter than three characters returns an
        // empty cursor without a network call.
        String query = uri.getLastPathSegment().toUpperCase();
        if (query.length() < 3) {
            return cursor;
        }
        try {
            String searchFilmsHintResponse = ConnectionManager.get(UrlUtils.listFilmHints(query));
            hints = Hint.parseXmlResult(searchFilmsHintResponse);
            // The row count is capped by the limit that the search framework passes as a URI
            // parameter.
            int limit = Integer.parseInt(uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));
            for (int i = 0; i < hints.size() && cursor.getCount() < limit; i++) {
                Hint hint = hints.get(i);
                // Row id and intent data id are both the list index, e.g. the third hint gets 2
                // for both.
                cursor.addRow(new Object[]{i, hint.getHint(), i});
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
