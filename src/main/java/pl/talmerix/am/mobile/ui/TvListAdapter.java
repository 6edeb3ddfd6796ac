/*
 * Supplies the rows of a grid of TV shows. updateData replaces the held list, dropping shows whose
 * end time has passed when the stored setting asks for it, and tells the grid to redraw. getView
 * fills each row with the film name, director, cinema and hall, and the formatted start time. It
 * also asks Picasso to load a film image sized to the grid's column width, with a placeholder
 * until it arrives.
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

public class TvListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Show> data = new ArrayList<Show>();
    /**
     * Formats the visible start time as date, then hours and minutes; sdfTime and sdfDate below
     * each begin with a space, so they can be joined straight after a label.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat sdfTime = new SimpleDateFormat(" HH:mm");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat(" yyyy-MM-dd");
    private static LayoutInflater inflater = null;

    public TvListAdapter(Activity a) {
        activity = a;
        // The inflater field is static, so each new adapter replaces the one all instances use.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a show across updateData calls.
        return position;
    }

    public void updateData(List<Show> newData) {

        // Settings are read on every update, so a changed setting applies at the next refresh.
        boolean dontShowExpiredShows = GlobalSettings.readSettings(activity).isDontShowExpiredShows();
        // Clearing before the null check means a null list empties the grid instead of keeping old
        // rows.
        data.clear();
        if (newData != null) {
            data.clear();
            if (dontShowExpiredShows) {
                for (Show s : newData) {
                    // End time is compared with the epoch-millisecond clock, and only shows ending
                    // strictly after now are kept; a show ending at this exact millisecond is
                    // dropped.
                    if (s.getEndTime()>System.currentTimeMillis()) {
                        data.add(s);
                    }
                }
            } else {
                data.addAll(newData);
            }
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is; only a fresh one is inflated.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.tv_list_row, null);
        }

        // The cast requires the adapter to be attached to a GridView; any other parent throws
        // ClassCastException.
        GridView gr = (GridView) parent;

        TextView filmName = (TextView) vi.findViewById(R.id.filmName);
        TextView filmAuthor = (TextView) vi.findViewById(R.id.filmAuthor);
        TextView filmCinema = (TextView) vi.findViewById(R.id.filmCinema);
        TextView filmHours = (TextView) vi.findViewById(R.id.filmHours);
        ImageView image = (ImageView) vi.findViewById(R.id.filmImage);

        Show show = data.get(position);
        filmName.setText(show.getFilmName());
        // director
        filmAuthor.setText(show.getFilmDirector());
        filmCinema.setText(show.getCinemaName() + " (" + show.getHallName() + ")");
        Date startTime = new Date(show.getStartTime());
        filmHours.setText(sdf.format(startTime));
        // The spoken description joins the start-time label, the date label and date, then the
        // hours label and time.
        filmHours.setContentDescription(vi.getResources().getString(R.string.film_start_time) + " "
                + vi.getResources().getString(R.string.film_start_time_date) + " "
                + sdfDate.format(startTime) + " "
                + vi.getResources().getString(R.string.film_start_time_hours) + " "
                + sdfTime.format(startTime));

        // Before the grid is measured its column width is 0, and no image request is made.
        if (gr.getColumnWidth() > 0) {
            // The size key is column width and row image height in pixels joined by an underscore,
            // e.g. 360 and 200 give "360_200".
            Picasso.with(activity)
                        .load(UrlUtils.filmIcon(show.getFilmLogoUri(), gr.getColumnWidth() + "_" + activity.getResources().getDimensionPixelSize(R.dimen.open_show_list_row_image_height)))
                    .placeholder(R.drawable.image_load)
                    .into(image);
        }
        return vi;
    }
}
