package pl.talmerix.am.mobile.ui;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.R;

public class StartActivityTest extends AppTest {

    @Test
    public void startScreenHasThreeTabsAndListsCinemaShows() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(0).getText().toString());
        waitFor(() -> activity.findViewById(R.id.cinemaFilmList) != null
                && ((GridView) activity.findViewById(R.id.cinemaFilmList)).getCount() > 0);
        assertEquals(3, ((GridView) activity.findViewById(R.id.cinemaFilmList)).getCount());
    }
}
