/*
 * Binds saved shows to grid cells for MyFilmListActivity and tracks which of them the user has
 * picked for removal. Outside selection mode a tap opens the film screen. Inside it, a tap toggles
 * the show in the selected set, redraws the grid and tells the activity so it can update the
 * count. updateData replaces the list and clears the selection, while openSelectionMode and
 * closeSelectionMode switch modes and each clear the selection.
 */
package pl.talmerix.am.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.UrlUtils;

/** Adapter dla listy filmów zapisanych do oglądania w późniejszym czasie */
public class MyFilmListAdapter extends RecyclerView.Adapter<MyFilmListAdapter.ViewHolder> {
    /**
     * The full format fills the visible time text; the separate date and time formats start with a
     * space and are used to build the spoken description.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat sdfTime = new SimpleDateFormat(" HH:mm");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat(" yyyy-MM-dd");
    private LayoutInflater inflater = null;
    private boolean selectingMode = false;
    /**
     * Selection is keyed by the Show objects themselves through their equals and hashCode, and it
     * is emptied by every data update or mode change.
     */
    private Set<Show> selected = new HashSet<>();
    private List<? extends Show> data = new ArrayList<Show>();
    private MyFilmListActivity activity;

    public MyFilmListAdapter(MyFilmListActivity a) {
        activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView author;
        TextView cinema;
        TextView hours;
        ImageView thumbImage;
        ImageView toDeleteImage;

        ViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.filmName);
            this.author = (TextView) itemView.findViewById(R.id.filmAuthor);
            this.cinema = (TextView) itemView.findViewById(R.id.filmCinema);
            this.hours = (TextView) itemView.findViewById(R.id.filmHours);
            this.thumbImage = (ImageView) itemView.findViewById(R.id.filmImage);
            this.toDeleteImage = (ImageView) itemView.findViewById(R.id.filmToDelete);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a show when the list changes.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_film_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Show show = this.data.get(position);

        // The marker is set from the selection on every bind, so a recycled cell does not keep the
        // marker of its previous show.
        if (this.selected.contains(show)) {
            holder.toDeleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.toDeleteImage.setVisibility(View.GONE);
        }

        holder.name.setText(show.getFilmName());
        holder.author.setText(show.getFilmDirector());
        holder.cinema.setText(show.getCinemaName() + " (" + show.getHallName() + ")");
        Date d = new Date(show.getStartTime());
        holder.hours.setText(sdf.format(d));
        holder.hours.setContentDescription(holder.itemView.getResources().getString(R.string.film_start_time) + " "
                + holder.itemView.getResources().getString(R.string.film_start_time_date) + " " + sdfDate.format(d) + " "
                + holder.itemView.getResources().getString(R.string.film_start_time_hours) + " " + sdfTime.format(d));
        RecyclerView rv = (RecyclerView)this.activity.findViewById(R.id.cinemaFilmList);
        // Cell width is half of the grid's width after taking 30 dp off it; for example, a 1080 px
        // grid at density 3 gives (1080 - 90) / 2 = 495. Before the grid is laid out its width is
        // 0, the result is negative, and "?" is sent instead.
        int width = (rv.getWidth() - (int)(30 * Resources.getSystem().getDisplayMetrics().density))/2;
        String widthStr = width > 0 ? ""+width : "?";
        String logoUri = show.getFilmLogoUri();
        // The size part of the icon URL is the width, an underscore and the row image height in
        // pixels, for example "495_" followed by that height.
        String imageUrl = UrlUtils.filmIcon(logoUri, widthStr+"_"+this.activity.getResources().getDimensionPixelSize(R.dimen.open_show_list_row_image_height));
        Picasso.with(this.activity).load(imageUrl).placeholder(R.drawable.image_load).into(holder.thumbImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read at click time, so cells bound before selection mode started
                // still toggle once it is on.
                if (MyFilmListAdapter.this.selectingMode) {
                    addOrRemoveShow(show);
                    MyFilmListAdapter.this.notifyDataSetChanged();
                } else {
                    Intent intent = IntentUtils.buildIntentForFilm(MyFilmListAdapter.this.activity, show.getId(), false);
                    MyFilmListAdapter.this.activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Clears the selection and empties the current list, then adopts the given list as is; with
     * null, the emptied list stays, so the grid shows nothing.
     */
    public void updateData(List<Show> theData) {
        this.selected.clear();
        this.data.clear();

        if (theData != null) {
            this.data = theData;
        }

        notifyDataSetChanged();
    }

    public void openSelectionMode() {
        this.selectingMode = true;
        this.selected.clear();
        notifyDataSetChanged();
    }

    public void closeSelectionMode() {
        this.selectingMode = false;
        this.selected.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selected.size();
    }

    public Set<Show> getSelected() {
        return this.selected;
    }

    /**
     * Toggles membership, then has the activity update the action mode title with the new count.
     */
    private void addOrRemoveShow(Show show) {
        if (this.selected.contains(show)) {
            this.selected.remove(show);
        } else {
            this.selected.add(show);
        }

        this.activity.onUpdateSelection();
    }

}
