package pl.talmerix.am.mobile;

import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.ui.StartActivity;

/**
 * The start example, not a test (surefire's default run leaves it out): Robolectric hosts the
 * app, the server stand-in runs in-process, StartActivity starts, and this prints the tab titles
 * and the shows that the cinema and TV tabs list. README.md gives the command.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        System.out.println(titles);
        printList(activity, "Cinema", R.id.cinemaFilmList);
        tabs.getTabAt(2).select();
        printList(activity, "TV", R.id.tvFilmList);
    }

    private static void printList(StartActivity activity, String tab, int gridId) {
        waitFor(() -> activity.findViewById(gridId) != null && ((GridView) activity.findViewById(gridId)).getCount() > 0);
        GridView grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getCount(); i++) {
            Show show = (Show) grid.getItemAtPosition(i);
            System.out.println(tab + ": " + show.getFilmName() + " by " + show.getFilmDirector() + ", "
                    + show.getCinemaName() + " (" + show.getHallName() + ")");
        }
    }
}
