/*
 * Lists the shows the user saved for later in a two-column grid and reloads them each time the
 * activity resumes. refreshShows fetches each saved show from the server on a background thread,
 * falls back to the locally stored copy when that fails, and hands the result to
 * MyFilmListAdapter. The remove menu item starts an action mode that puts the adapter into
 * selection mode. The adapter reports each toggle back through onUpdateSelection, and the action's
 * remove item deletes the selected shows from storage and reloads the list.
 */
package pl.talmerix.am.mobile.ui;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.StorageManager;
import pl.talmerix.am.mobile.utils.UIUtils;
import pl.talmerix.am.mobile.utils.UrlUtils;

// Activity listy filmów zapisanych do oglądania w późniejszym czasie
public class MyFilmListActivity extends AppCompatActivity {

    private MyFilmListAdapter mla;
    private StorageManager sm;
    private Toolbar myToolbar;
    private TextView commonMessageTV;
    /**
     * Non-null only while the removal action mode is active; the menu handler checks it so it does
     * not start a second one.
     */
    private ActionMode mActionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_film_list);
        UIUtils.attachTBDelegate(findViewById(R.id.my_films_root));
        this.myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        this.sm = new StorageManager(this);
        this.mla = new MyFilmListAdapter(this);
        RecyclerView filmList = (RecyclerView) findViewById(R.id.cinemaFilmList);
        // The spacing from resources is applied on every side of each cell; see
        // SpacesItemDecoration.
        int spacing = getResources().getDimensionPixelSize(R.dimen.my_film_grid_spacing);
        filmList.addItemDecoration(new SpacesItemDecoration(spacing));
        filmList.setLayoutManager(new GridLayoutManager(this, 2));
        filmList.setAdapter(this.mla);
        this.commonMessageTV = (TextView)findViewById(R.id.commonMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume, not only on create, lets the list catch up with storage every
        // time the activity returns to the foreground.
        refreshShows(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_films, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.removeMyFilmItem) {
            if (mActionMode == null) {
                mActionMode = startActionMode(new ActionMode.Callback() {
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        mode.getMenuInflater().inflate(R.menu.context_my_films, menu);
                        // Entering the mode clears any earlier selection and hides the toolbar so
                        // the action bar takes its place.
                        mla.openSelectionMode();
                        myToolbar.setVisibility(View.INVISIBLE);
                        return true;
                    }

                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // False tells the framework that the menu was not changed.
                        return false;
                    }

                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        if (item.getItemId() == R.id.removeMyFilmItem) {
                            // Each selected show is removed from storage by id before the list is
                            // reloaded, so the reload no longer finds it. Finishing the mode then
                            // runs onDestroyActionMode, which shows the toolbar again and clears
                            // mActionMode.
                            for(Show show: mla.getSelected()) {
                                sm.removeFilm(show.getId());
                            }

                            mla.closeSelectionMode();
                            refreshShows(null);
                            mActionMode.finish();
                            return true;
                        } else {
                            return false;
                        }
                    }

                    public void onDestroyActionMode(ActionMode mode) {
                        mla.closeSelectionMode();
                        myToolbar.setVisibility(View.VISIBLE);
                        mActionMode = null;
                    }
                });
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onUpdateSelection() {
        // The title is the label followed directly by the count, for example the label then "3"
        // for three selected shows; this expects the action mode to be active.
        mActionMode.setTitle(getResources().getString(R.string.my_film_selected_films) + this.mla.getSelectedCount());
    }

    /**
     * A null filter keeps every show; otherwise a show is kept when its film name starts with the
     * filter, ignoring case, so "bat" keeps "Batman" but not "The Batman".
     */
    public void refreshShows(final String filter) {
        // Returns at once if onCreate has not yet created the adapter.
        if (this.mla == null) return;
        this.commonMessageTV.setVisibility(View.VISIBLE);
        this.commonMessageTV.setText(R.string.fetching_data);

        new AsyncTask<String, String, List<Show>>() {
            protected List<Show> doInBackground(String... params) {
                List<Show> ret = new ArrayList<Show>();

                // Runs off the main thread and makes one network request per saved id, in the
                // order storage returns them.
                for(Long showId: sm.getShowIds()) {
                    try {
                        String url = UrlUtils.show(showId);
                        String showXml = ConnectionManager.get(url);
                        Show show = Show.parseSingleXmlResult(showXml);

                        if (filter == null) {
                            ret.add(show);
                        } else if (show.getFilmName().toUpperCase().startsWith(filter.toUpperCase())) {
                            ret.add(show);
                        }
                    } catch (Exception ex) {
                        Log.e("AM", "", ex);
                        Show show = sm.getShow(showId);

                        if (filter == null) {
                            ret.add(show);
                        } else if (show.getFilmName().toUpperCase().startsWith(filter.toUpperCase())) {
                            ret.add(show);
                        }
                    }
                }

                return ret;
            }

            // Runs on the main thread. The message is hidden only when at least one show came
            // back, and the adapter is given the list in every case.
            protected void onPostExecute(List<Show> shows) {
                super.onPostExecute(shows);

                if (shows == null) { // wystąpił błąd
                    commonMessageTV.setVisibility(View.VISIBLE);
                    commonMessageTV.setText(R.string.error_fetching_data);
                } else if (shows.size() == 0) {
                    commonMessageTV.setVisibility(View.VISIBLE);
                    commonMessageTV.setText(R.string.no_elements_to_show);
                } else {
                    commonMessageTV.setVisibility(View.GONE);
                }

                mla.updateData(shows);
            }
        }.execute();
    }

    /**
     * Adds the same inset on all four sides of each item, so two neighboring cells end up two
     * spaces apart while the grid edge gets one.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            super();
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

}
