/*
 * Checks that MyFilmListActivity lists the shows kept in StorageManager and that its removal mode
 * deletes the picked show from both the list and storage. Show 2 is stored under "Stored name" but
 * is listed as "Harbour Lights", the server's name for it. Show 99 keeps its stored name "Gone
 * From Server".
 */
package pl.talmerix.am.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.utils.StorageManager;

public class MyFilmListActivityTest extends AppTest {

    /**
     * Reads filmName from each attached row in order. Only rows that have been laid out are
     * counted, so callers wait for the expected count first.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.filmName)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsStoredShowsAndRemovesSelection() throws Exception {
        StorageManager storage = new StorageManager(app);
        // Show 2 is stored with a name that differs from the one the list is expected to show.
        storage.storeShow(new Show(2L, "Hall 2", "luna-2", null, null, "Stored name", null, null, 0, 0, 0, 0, false, "LUNA2HARBOUR"));
        storage.storeShow(new Show(99L, "Hall 9", null, null, null, "Gone From Server", null, null, 0, 0, 0, 0, false, "OLD"));
        MyFilmListActivity activity = Robolectric.buildActivity(MyFilmListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.cinemaFilmList);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("Harbour Lights", "Gone From Server"), names(list));

        // The menu item switches the list into selection mode. Clicking row 1 selects show 99, and
        // the same id, now found in the decor view, confirms the removal.
        shadowOf(activity).clickMenuItem(R.id.removeMyFilmItem);
        list.getChildAt(1).performClick();
        activity.getWindow().getDecorView().findViewById(R.id.removeMyFilmItem).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(List.of("Harbour Lights"), names(list));
        // Removal reaches storage and not only the adapter, and the toolbar is visible again after
        // the removal.
        assertFalse(storage.getShowIds().contains(99L));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
