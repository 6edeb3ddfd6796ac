/*
 * Backs the grid of cinema shows. updateData replaces the list, dropping shows that have already
 * ended when the setting asks for it, and then notifies the grid. getView fills each row with the
 * film, cinema and hall, the start time, and a Picasso-loaded image sized to the grid's column
 * width. The date formats and the inflater are static, so every instance shares them, and each new
 * instance's constructor replaces the inflater.
 */
package pl.talmerix.am.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.GlobalSettings;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class CinemaListAdapter extends BaseAdapter {

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The leading space in this pattern and the next one appears in the formatted text.
     */
    private static SimpleDateFormat sdfTime = new SimpleDateFormat(" HH:mm");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat(" yyyy-MM-dd");
    private static LayoutInflater inflater = null;
    private Activity activity;
    private List<Show> data = new ArrayList<>();


    public CinemaListAdapter(Activity a) {
        this.activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever updateData filters or replaces the list.
        return position;
    }

    public void updateData(List<Show> newData) {
        // The setting is read again on each update, so a change to it takes effect on the next
        // refresh.
        boolean dontShowExpired = GlobalSettings.readSettings(activity).isDontShowExpiredShows();

        data.clear();
        if (newData != null) {
            data.clear();

            if (dontShowExpired) {
                for (Show show : newData) {
                    // A show is kept only if it ends strictly after now, so one ending at this
                    // exact millisecond is dropped.
                    if (show.getEndTime() > System.currentTimeMillis()) {
                        data.add(show);
                    }
                }
            } else {
                data.addAll(newData);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A row is inflated only when the grid has no recycled view to pass back. A recycled row
        // has its fields overwritten below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.cinema_list_row, null);
        }

        // The parent is cast to GridView, so this adapter works only when attached to a GridView.
        GridView gv = (GridView) parent;

        TextView filmName = (TextView) vi.findViewById(R.id.filmName);
        TextView filmAuthor = (TextView) vi.findViewById(R.id.filmAuthor);
        TextView filmCinema = (TextView) vi.findViewById(R.id.filmCinema);
        TextView filmHours = (TextView) vi.findViewById(R.id.filmHours);
        ImageView filmImage = (ImageView) vi.findViewById(R.id.filmImage);

        Show show = data.get(position);

        filmName.setText(show.getFilmName());
        filmAuthor.setText(show.getFilmDirector());
        filmCinema.setText(show.getCinemaName() + " (" + show.getHallName() + ")");

        Date startTime = new Date(show.getStartTime());
        filmHours.setText(sdf.format(startTime));
        filmHours.setContentDescription(vi.getResources().getString(R.string.film_start_time) + " " + vi.getResources().getString(R.string.film_start_time_date) + " " + sdfDate.format(startTime) + " " + vi.getResources().getString(R.string.film_start_time_hours) + " " + sdfTime.format(startTime));

        // Before the grid is laid out, the column width is zero, and no image request is made. The
        // size string is the width and the row height joined by an underscore, so 300 and 200 give
        // "300_200".
        if (gv.getColumnWidth() > 0) {

            Picasso.with(activity)
                    .load(UrlUtils.filmIcon(show.getFilmLogoUri(), gv.getColumnWidth() + "_" + activity.getResources().getDimensionPixelSize(R.dimen.open_show_list_row_image_height)))
                    .placeholder(R.drawable.image_load)
                    .into(filmImage);
        }

        return vi;
    }
}
