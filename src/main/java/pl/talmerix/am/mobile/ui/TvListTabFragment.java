/*
 * Shows a TV listing in a grid with pull-to-refresh. refreshShows clears the grid, fetches and
 * parses the listing for a filter on a background thread, then hands the result to the adapter and
 * sets the message line. lastFilter is shared state: a call made before the view exists only
 * stores the filter, and onCreateView and swipe refreshes reuse it. Tapping a row opens that
 * show's film screen by its access code.
 */
package pl.talmerix.am.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class TvListTabFragment extends Fragment {

    /**
     * Null until onCreateView runs; refreshShows checks this to tell whether the view exists yet.
     */
    private TvListAdapter mla;
    private TextView commonMessageTV;
    private String lastFilter;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    public TvListTabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tv_list, container, false);

        // The adapter gets the Activity because it needs it for settings, resources and Picasso.
        mla = new TvListAdapter(getActivity());
        GridView gridView = (GridView) rootView.findViewById(R.id.tvFilmList);
        gridView.setAdapter(mla);

        commonMessageTV = (TextView) rootView.findViewById(R.id.commonMessage);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // The position indexes the adapter's filtered list, so it matches the row that was
                // tapped.
                Show show = (Show) mla.getItem(position);

                // open single film box
                Intent intent = IntentUtils.buildIntentForFilm(getActivity(), show.getAccessCode(), true);
                getActivity().startActivity(intent);
            }
        });

        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // reload content
                        refreshShows(lastFilter);
                    }
                }
        );

        // The first load uses the filter stored by any earlier call.
        refreshShows(lastFilter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void refreshShows(final String filter) {

        // The filter is stored before the null check, so a call made before the view exists still
        // takes effect when the view is created.
        this.lastFilter = filter;

        if (mla == null) {
            return;
        }

        // clear data
        mla.updateData(new ArrayList<Show>(0));
        // The message line shows a loading text until the task finishes.
        commonMessageTV.setVisibility(View.VISIBLE);
        commonMessageTV.setText(R.string.fetching_data);
        // The spinner is switched on for every load, including the first one, not only for swipes.
        mySwipeRefreshLayout.setRefreshing(true);

        // start async task to download and parse xml
        AsyncTask<String, String, List<Show>> at = new AsyncTask<String, String, List<Show>>() {
            @Override
            protected List<Show> doInBackground(String... p) {
                try {
                    // Runs on a worker thread. XML and IO failures are logged and end in null;
                    // other exceptions are not caught here.
                    return Show.parseXmlResult(ConnectionManager.get(UrlUtils.listTvShows(filter)));
                } catch (XmlPullParserException ex) {
                    Log.e("AM", "", ex);
                } catch (IOException ex) {
                    Log.e("AM", "", ex);
                }
                // Null tells onPostExecute that fetching or parsing failed.
                return null;
            }

            @Override
            protected void onPostExecute(List<Show> result) {
                super.onPostExecute(result);
                // A null result shows the error text. An empty grid, also when every show was
                // filtered out as expired, shows the no-elements text.
                mySwipeRefreshLayout.setRefreshing(false);
                // Runs on the main thread. A null result empties the grid, and after a list the
                // count check below sees the size left after filtering.
                mla.updateData(result);
                if (result == null) {
                    commonMessageTV.setVisibility(View.VISIBLE);
                    commonMessageTV.setText(R.string.error_fetching_data);
                } else if (mla.getCount() == 0) {
                    commonMessageTV.setVisibility(View.VISIBLE);
                    commonMessageTV.setText(R.string.no_elements_to_show);
                } else {
                    commonMessageTV.setVisibility(View.GONE);
                }
            }
        };
        // The filter reaches the task through the captured final parameter, so execute gets no
        // arguments.
        at.execute();
    }
}
