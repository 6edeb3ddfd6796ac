/*
 * Fills one row view per ShowLang entry in the list given to the constructor, for the film details
 * screen. getView reuses or inflates a row, looks up its child views and hands them, with the
 * entry at that position, to updateViewFromData. That method sets the action button, the removal
 * notice, the language name, the optional credit lines and the three feature icons. The action
 * button reads the entry's state again when clicked, so a state changed after binding decides the
 * action. Clicks go back to the FilmActivity held here through downloadFilmResource, scanCode and
 * goToShow.
 */
package pl.talmerix.am.mobile.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.ShowLang;
import pl.talmerix.am.mobile.model.ShowResourceState;
import pl.talmerix.am.mobile.utils.TimeConst;

// Adapter listy wersji językowych/zasobów dla filmu z detałami
public class FilmLangListAdapter {
    /**
     * Shared by every instance; it is set in the constructor and fetched again on each getView
     * call before it is used.
     */
    private static LayoutInflater inflater = null;
    private FilmActivity activity;
    private List<? extends ShowLang> data;
    /**
     * Icon font loaded once from the app assets; the three feature text views use it, so their
     * text draws as glyphs from this font.
     */
    private Typeface imgFont;

    public FilmLangListAdapter(FilmActivity activity, List<? extends ShowLang> data) {
        this.activity = activity;
        this.data = data;
        imgFont = Typeface.createFromAsset(this.activity.getAssets(), "fa-solid-900.ttf");
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Row count is the size of the list passed to the constructor; the list is kept by reference,
     * so later changes to it show up here.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the row for the entry at position, which must lie between 0 and getCount() minus
     * one. A non-null convertView is refilled rather than inflated again, so every visible
     * property has to be set on each call to overwrite values left from the entry it showed
     * before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.film_lang_list_row, null);

        FloatingActionButton actionButton = vi.findViewById(R.id.filmActionButton);
        TextView tvAdAudio = vi.findViewById(R.id.filmAdAudio);
        tvAdAudio.setTypeface(imgFont);
        TextView tvCcAudio = vi.findViewById(R.id.filmCcAudio);
        tvCcAudio.setTypeface(imgFont);
        TextView tvCcTxt = vi.findViewById(R.id.filmCcTxt);
        tvCcTxt.setTypeface(imgFont);
        TextView langName = vi.findViewById(R.id.langName);
        TextView tvAdAuthor = vi.findViewById(R.id.adAuthor);
        TextView tvAdReader = (TextView) vi.findViewById(R.id.adReader);
        TextView tvCcAuthor = (TextView) vi.findViewById(R.id.ccAuthor);
        TextView tvCcReader = (TextView) vi.findViewById(R.id.ccReader);
        TextView tvCcTxtAuthor = (TextView) vi.findViewById(R.id.ccTxtAuthor);
        TextView tvRemoveDate = (TextView) vi.findViewById(R.id.removeDate);
        View tvRemoveLine = vi.findViewById(R.id.removeLine);
        ShowLang showLang = data.get(position);
        updateViewFromData(
                showLang,
                activity,
                tvAdAudio,
                tvCcAudio,
                tvCcTxt,
                langName,
                tvAdAuthor,
                tvAdReader,
                tvCcReader,
                tvCcAuthor,
                tvCcTxtAuthor,
                tvRemoveDate,
                tvRemoveLine,
                actionButton);
        return vi;
    }

    /**
     * Binds one entry to the row's views; most branches below set visibility or color explicitly
     * because the views may come from a recycled row.
     */
    private void updateViewFromData(
            final ShowLang showLang,
            final FilmActivity activity,
            TextView adAudio,
            TextView ccAudio,
            TextView ccTxt,
            TextView langName,
            TextView tvAdAuthor,
            TextView tvAdReader,
            TextView tvCcReader,
            TextView tvCcAuthor,
            TextView tvCcTxtAuthor,
            final TextView tvRemoveDate,
            final View tvRemoveLine,
            final FloatingActionButton fab) {
        // Chooses the button icon and spoken description from the state; for a state outside these
        // four, the button keeps the icon and description it already had.
        if (showLang.getState().equals(ShowResourceState.readyToDownload)) {
            fab.setImageResource(R.drawable.ic_file_download);
            fab.setContentDescription(this.activity.getResources().getString(R.string.film_fab_readyToDownload));
        } else if (showLang.getState().equals(ShowResourceState.readyToScan)) {
            fab.setImageResource(R.drawable.qr_code_icon_b);
            fab.setContentDescription(this.activity.getResources().getString(R.string.film_fab_readyToScan));
        } else if (showLang.getState().equals(ShowResourceState.readyToShow)) {
            fab.setImageResource(R.drawable.ic_play_film);
            fab.setContentDescription(this.activity.getResources().getString(R.string.film_fab_readyToShow));
        } else if (showLang.getState().equals(ShowResourceState.downloading)) {
            fab.setImageResource(R.drawable.ic_downloading);
            fab.setContentDescription(this.activity.getResources().getString(R.string.film_fab_downloading));
        }
        // The listener is replaced on every bind, so a recycled row does not act on its old entry.
        // The state is checked at click time, and a downloading or any other state makes the click
        // do nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showLang.getState().equals(ShowResourceState.readyToDownload)) {
                    // Marks the entry as downloading and switches the icon at once, before the
                    // download call, so the row changes without waiting for a rebind; the
                    // removal-date views are passed along so downloadFilmResource can reach this
                    // row's notice.
                    showLang.setDownloading(true);
                    fab.setImageResource(R.drawable.ic_downloading);
                    fab.setContentDescription(activity.getResources().getString(R.string.film_fab_downloading));
                    activity.downloadFilmResource(showLang, tvRemoveDate, tvRemoveLine);
                } else if (showLang.getState().equals(ShowResourceState.readyToScan)) {
                    // readyToScan opens the scan with the entry's package resource URI, and
                    // readyToShow opens the show with that same URI.
                    activity.scanCode(showLang.getPackageResourceUri());
                } else if (showLang.getState().equals(ShowResourceState.readyToShow)) {
                    activity.goToShow(showLang.getPackageResourceUri());
                }
            }
        });


        // The removal notice needs a delete time and stays hidden while the entry is ready to
        // download or downloading, so it appears only for the scan-ready, show-ready or other
        // states.
        if (showLang.getDeleteTime() != null && !showLang.getState().equals(ShowResourceState.readyToDownload) && !showLang.getState().equals(ShowResourceState.downloading)) {
            // The minimum resolution is one hour, so the span is never given in minutes or
            // seconds. The text is lowercased and appended after the label.
            String distance = DateUtils.getRelativeTimeSpanString(showLang.getDeleteTime(), System.currentTimeMillis(), TimeConst.HOUR_IN_MS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            tvRemoveDate.setVisibility(View.VISIBLE);
            tvRemoveLine.setVisibility(View.VISIBLE);
            tvRemoveDate.setText(this.activity.getResources().getString(R.string.film_delete_date) + " " + distance.toLowerCase());
        } else {
            tvRemoveDate.setVisibility(View.GONE);
            tvRemoveLine.setVisibility(View.GONE);
        }


        // The known codes pl, en, de, fr and es use translated names, and any other code, such as
        // "it", is shown as the raw code. Matching is exact, so "PL" falls through to the raw-code
        // branch.
        if (showLang.getLang().equals("pl")) {
            langName.setText(R.string.film_resources_lang_pl);
        } else if (showLang.getLang().equals("en")) {
            langName.setText(R.string.film_resources_lang_en);
        } else if (showLang.getLang().equals("de")) {
            langName.setText(R.string.film_resources_lang_de);
        } else if (showLang.getLang().equals("fr")) {
            langName.setText(R.string.film_resources_lang_fr);
        } else if (showLang.getLang().equals("es")) {
            langName.setText(R.string.film_resources_lang_es);
        } else {
            langName.setText(showLang.getLang());
        }

        // Each credit line is hidden when its value is null and otherwise shows its label, a space
        // and the name; an empty string still shows the label alone.
        if (showLang.getAdAuthor() == null) {
            tvAdAuthor.setVisibility(View.GONE);
        } else {
            tvAdAuthor.setVisibility(View.VISIBLE);
            tvAdAuthor.setText(this.activity.getResources().getString(R.string.film_ad_author) + " " + showLang.getAdAuthor());
        }

        if (showLang.getAdReader() == null) {
            tvAdReader.setVisibility(View.GONE);
        } else {
            tvAdReader.setVisibility(View.VISIBLE);
            tvAdReader.setText(this.activity.getResources().getString(R.string.film_ad_reader) + " " + showLang.getAdReader());
        }

        if (showLang.getCcReader() == null) {
            tvCcReader.setVisibility(View.GONE);
        } else {
            tvCcReader.setVisibility(View.VISIBLE);
            tvCcReader.setText(this.activity.getResources().getString(R.string.film_cc_reader) + " " + showLang.getCcReader());
        }

        if (showLang.getCcAuthor() == null) {
            tvCcAuthor.setVisibility(View.GONE);
        } else {
            tvCcAuthor.setVisibility(View.VISIBLE);
            tvCcAuthor.setText(this.activity.getResources().getString(R.string.film_cc_author) + " " + showLang.getCcAuthor());
        }

        if (showLang.getCcTxtAuthor() == null) {
            tvCcTxtAuthor.setVisibility(View.GONE);
        } else {
            tvCcTxtAuthor.setVisibility(View.VISIBLE);
            tvCcTxtAuthor.setText(this.activity.getResources().getString(R.string.film_cc_txt_author) + " " + showLang.getCcTxtAuthor());
        }

        // Each feature icon stays visible and is tinted active or inactive. Its content
        // description reads the feature name, " - " and the active or inactive word, so screen
        // readers state the same flag the color shows.
        if (showLang.getAdAudio()) {
            adAudio.setTextColor(this.activity.getResources().getColor(R.color.active));
            adAudio.setContentDescription(this.activity.getResources().getString(R.string.film_ad) + " - " + this.activity.getResources().getString(R.string.film_resource_active));
        } else {
            adAudio.setTextColor(this.activity.getResources().getColor(R.color.inactive));
            adAudio.setContentDescription(this.activity.getResources().getString(R.string.film_ad) + " - " + this.activity.getResources().getString(R.string.film_resource_inactive));
        }

        if (showLang.getCcAudio()) {
            ccAudio.setTextColor(this.activity.getResources().getColor(R.color.active));
            ccAudio.setContentDescription(this.activity.getResources().getString(R.string.film_cc) + " - " + this.activity.getResources().getString(R.string.film_resource_active));
        } else {
            ccAudio.setTextColor(this.activity.getResources().getColor(R.color.inactive));
            ccAudio.setContentDescription(this.activity.getResources().getString(R.string.film_cc) + " - " + this.activity.getResources().getString(R.string.film_resource_inactive));
        }

        if (showLang.getCcTxt()) {
            ccTxt.setTextColor(this.activity.getResources().getColor(R.color.active));
            ccTxt.setContentDescription(this.activity.getResources().getString(R.string.film_cc_txt) + " - " + this.activity.getResources().getString(R.string.film_resource_active));
        } else {
            ccTxt.setTextColor(this.activity.getResources().getColor(R.color.inactive));
            ccTxt.setContentDescription(this.activity.getResources().getString(R.string.film_cc_txt) + " - " + this.activity.getResources().getString(R.string.film_resource_inactive));
        }
    }
}
