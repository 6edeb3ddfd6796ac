/*
 * Lists cinema shows in a grid with pull-to-refresh. refreshShows clears the grid, shows a
 * fetching message and starts a background task. The task fetches XML for the filter through
 * ConnectionManager and parses it with Show.parseXmlResult. onPostExecute then passes the result
 * to CinemaListAdapter and picks the message to show. The adapter, the message view and the
 * refresh layout exist only after onCreateView, and lastFilter carries the filter between calls,
 * to the first load and to swipe refreshes.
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

public class CinemaListTabFragment extends Fragment {
    /**
     * A new adapter is created on each onCreateView call, so it always belongs to the current
     * view.
     */
    private CinemaListAdapter mla;

    private TextView commonMessageTV;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private String lastFilter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cinema_list, container, false);

        mla = new CinemaListAdapter(getActivity());

        GridView gv = (GridView) rootView.findViewById(R.id.cinemaFilmList);
        gv.setAdapter(mla);

        commonMessageTV = (TextView) rootView.findViewById(R.id.commonMessage);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the grid, so it indexes the adapter's filtered list, not
                // the raw fetch result.
                Show show = (Show) mla.getItem(position);

                // The intent is built from the show's id alone.
                Intent intent = IntentUtils.buildIntentForFilm(getActivity(), show.getId(), false);

                getActivity().startActivity(intent);
            }
        });

        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe repeats the request with the filter stored by the latest
                        // refreshShows call.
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
        // The filter is recorded before the adapter check. The adapter is null until onCreateView,
        // so earlier calls only store the filter, and the first load there then uses it.
        lastFilter = filter;

        if (mla == null) {
            return;
        }

        // The old shows are cleared right away, so stale entries don't stay on screen while the
        // new request runs.
        mla.updateData(new ArrayList<Show>(0));
        commonMessageTV.setVisibility(View.VISIBLE);
        commonMessageTV.setText(R.string.fetching_data);
        mySwipeRefreshLayout.setRefreshing(true);

        new AsyncTask<String, String, List<Show>>() {

            @Override
            protected List<Show> doInBackground(String... params) {

                try {
                    // filter is captured as final from the enclosing call, so each task keeps the
                    // filter it started with even if a later call changes lastFilter.
                    return Show.parseXmlResult(ConnectionManager.get(UrlUtils.listCinemaShows(filter)));

                } catch (XmlPullParserException e) {
                    // Parse errors and network errors are both logged under the "AM" tag, and both
                    // end in a null result.
                    Log.e("AM", "", e);
                } catch (IOException e) {
                    Log.e("AM", "", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Show> result) {
                super.onPostExecute(result);
                // The spinner stops first, whatever the outcome.
                mySwipeRefreshLayout.setRefreshing(false);

                // Null means the request failed, and an empty grid means there is nothing to show,
                // also when every show was filtered out as expired. In both cases the message
                // stays visible. updateData also empties the grid when given null.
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
        }.execute();
    }
}
