/*
 * Shows the details of one film screening and the language packages available for it. Each resume
 * reads a show id or an access code from the launching intent and starts a background fetch of the
 * show and its language list through ConnectionManager. It also registers a receiver for
 * PlayerService download broadcasts and binds to PlayerService, and each pause undoes both. The
 * background tasks write currentShow and currentShowLangs, then refreshViewWithData and
 * refreshViewWithDataLanguages render them on the main thread. goToShow, scanCode and
 * downloadFilmResource are public entry points that open a show, start a QR scan or queue a
 * package download.
 */
package pl.talmerix.am.mobile.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.model.ShowLang;
import pl.talmerix.am.mobile.ui.player.PlayerService;
import pl.talmerix.am.mobile.ui.player.PlayerServiceConnection;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.StorageManager;
import pl.talmerix.am.mobile.utils.TimeConst;
import pl.talmerix.am.mobile.utils.UIUtils;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class FilmActivity extends BaseActivity {

	/**
	 * Date formats shared by every instance; the leading space in three of them is part of the
	 * rendered text after each label.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm yyyy-MM-dd");
	private static SimpleDateFormat sdfTime = new SimpleDateFormat(" HH:mm");
	private static SimpleDateFormat sdfDurationTime = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat(" yyyy-MM-dd");

	static {
		// Durations are formatted as if they were instants, so GMT keeps a zero offset; for
		// example 5,025,000 ms prints as 01:23:45 instead of being shifted by the device's time
		// zone.
		sdfDurationTime.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Both are created anew in every onResume and released in onPause, so each registration and
	 * each bind is paired within one resumed period.
	 */
	private BroadcastReceiver playerReceiver;
	private PlayerServiceConnection playerServiceConnection;

	/**
	 * Written by the background tasks and read on the main thread; it stays null when the first
	 * fetch fails, which refreshViewWithData reports as an error.
	 */
	private Show currentShow;
	/**
	 * Taken from the intent on each resume and passed on to every show intent this screen builds.
	 */
	private boolean showForTV = false;

	private StorageManager storageManager;

	/**
	 * One entry per language package, with stored, downloading and delete-time flags set locally
	 * after parsing.
	 */
	private List<ShowLang> currentShowLangs = new ArrayList<>();

	/**
	 * Null until the user expands the other languages, then true for the life of the activity, so
	 * later refreshes keep the list expanded.
	 */
	private Boolean otherLangOpened = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_film);

		initializeMenuDrawer();

		UIUtils.attachTBDelegate(findViewById(R.id.drawer_layout));

		// Expanding only makes sense with at least two languages, because the first one is always
		// shown in the default container.
		findViewById(R.id.show_other_languages_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentShowLangs != null && currentShowLangs.size() > 1) {
					findViewById(R.id.filmLangList).setVisibility(View.VISIBLE);
					findViewById(R.id.other_languages_tv).setVisibility(View.VISIBLE);
					findViewById(R.id.show_other_languages_btn).setVisibility(View.GONE);
					findViewById(R.id.show_other_languages_btn_divider).setVisibility(View.GONE);
					otherLangOpened = true;
				}
			}
		});

		storageManager = new StorageManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Long showId = IntentUtils.getShowIdFromIntent(getIntent());
		showForTV = IntentUtils.getShowForTvFromIntent(getIntent());
		String accessCode = IntentUtils.getAccessCodeFromIntent(getIntent());

		// The id takes priority over the access code; an intent that carries neither closes the
		// screen.
		if (showId != null) {
			loadShow(showId);
		} else if (accessCode != null) {
			loadShow(accessCode);
		} else {
			finish();
		}

		// On START the list is redrawn so that the downloading flags show. On PROGRESS_END the
		// language list is fetched again off the main thread, because the stored flags change once
		// a package lands in storage. On CANCEL and ERROR a toast is shown and the list is
		// redrawn.
		playerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				if (PlayerService.PLAYER_DOWNLOAD_START.equals(intent.getAction())) {
					refreshViewWithDataLanguages();
				} else if (PlayerService.PLAYER_DOWNLOAD_PROGRESS_END.equals(intent.getAction())) {
					new AsyncTask<String, String, String>() {
						@Override
						protected String doInBackground(String... strings) {
							try {
								// Any failure here is only logged; the redraw in onPostExecute
								// still runs with whatever list is held.
								currentShowLangs = ShowLang.parseXmlResult(ConnectionManager.get(UrlUtils.listLangs(currentShow.getId())));
								for (ShowLang lang : currentShowLangs) {
									lang.setAccessCodeStored(currentShow.getAccessCode() != null && !currentShow.getAccessCode().isEmpty());
									lang.setResourcesZipStored(storageManager.containsFilm(currentShow.getId(), lang.getPackageResourceUri()));
									lang.setDeleteTime(currentShow.getEndTime());
								}
							} catch (Exception ex) {
								Log.e("AM", "", ex);
							}
							return "";
						}

						@Override
						protected void onPostExecute(String s) {
							refreshViewWithDataLanguages();
						}
					}.execute();
				} else if (PlayerService.PLAYER_DOWNLOAD_CANCEL.equals(intent.getAction())) {
					Toast.makeText(FilmActivity.this, R.string.no_show_data, Toast.LENGTH_SHORT).show();
					refreshViewWithDataLanguages();
				} else if (PlayerService.PLAYER_DOWNLOAD_ERROR.equals(intent.getAction())) {
					Toast.makeText(FilmActivity.this, R.string.no_show_data, Toast.LENGTH_SHORT).show();
					refreshViewWithDataLanguages();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(PlayerService.PLAYER_DOWNLOAD_PROGRESS_END);
		intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_START);
		intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_PROGRESS);
		intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_CANCEL);
		intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_ERROR);
		registerReceiver(playerReceiver, intentFilter);

		// The service is started before it is bound, so it keeps running after onPause unbinds it.
		startService(new Intent(this, PlayerService.class));
		playerServiceConnection = new PlayerServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				super.onServiceConnected(name, binder);
			}
		};
		bindService(new Intent(this, PlayerService.class), playerServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unbindService(playerServiceConnection);
		unregisterReceiver(playerReceiver);
	}

	/**
	 * Loads the show by id, then reuses an access code that storage already holds for that id,
	 * because the fetched show does not get one here. If parsing or I/O fails, the fields keep
	 * their previous values and the view is redrawn from them.
	 */
	private void loadShow(final Long showId) {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... strings) {
				try {
					currentShow = Show.parseSingleXmlResult(ConnectionManager.get(UrlUtils.show(showId)));
					// Goes through StorageManager's containsAccessCode and getShow for this id
					// before the language flags are computed, so every flag reflects whether an
					// access code is held.
					if (storageManager.containsAccessCode(showId)) {
						String accessCode = storageManager.getShow(showId).getAccessCode();
						currentShow.setAccessCode(accessCode);
					}

					currentShowLangs = ShowLang.parseXmlResult(ConnectionManager.get(UrlUtils.listLangs(currentShow.getId())));
					for (ShowLang lang : currentShowLangs) {
						// A language counts as unlocked only when the access code is non-null and
						// non-empty.
						lang.setAccessCodeStored(currentShow.getAccessCode() != null && !currentShow.getAccessCode().isEmpty());
						lang.setResourcesZipStored(storageManager.containsFilm(showId, lang.getPackageResourceUri()));
						lang.setDeleteTime(currentShow.getEndTime());
					}

				} catch (XmlPullParserException | IOException e) {
					Log.e("AM", "", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				refreshViewWithData();
			}
		}.execute();
	}

	/**
	 * Loads the show by access code and persists it together with that code before fetching its
	 * languages, so every language is flagged as having its code stored.
	 */
	private void loadShow(final String accessCode) {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... strings) {
				try {
					currentShow = Show.parseSingleXmlResult(ConnectionManager.get(UrlUtils.show(accessCode)));
					currentShow.setAccessCode(accessCode);
					storageManager.storeShow(currentShow);

					currentShowLangs = ShowLang.parseXmlResult(ConnectionManager.get(UrlUtils.listLangs(currentShow.getId())));
					for (ShowLang lang : currentShowLangs) {
						lang.setAccessCodeStored(currentShow.getAccessCode() != null && !currentShow.getAccessCode().isEmpty());
						lang.setResourcesZipStored(storageManager.containsFilm(currentShow.getId(), lang.getPackageResourceUri()));
						lang.setDeleteTime(currentShow.getEndTime());
					}

				} catch (XmlPullParserException | IOException e) {
					Log.e("AM", "", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				refreshViewWithData();
			}
		}.execute();
	}

	private void refreshViewWithData() {
		TextView textView = (TextView) findViewById(R.id.filmName);
		TextView filmAuthorTextView = (TextView) findViewById(R.id.filmAuthor);
		TextView filmStartTextView = (TextView) findViewById(R.id.filmStart);
		TextView filmEndTextView = (TextView) findViewById(R.id.filmEnd);
		TextView cinemaNameTextView = (TextView) findViewById(R.id.cinemaName);
		TextView cinemaAddressTextView = (TextView) findViewById(R.id.cinemaAddress);
		ImageView imageView = (ImageView) findViewById(R.id.filmImage);

		// A null show means the fetch failed; only a snackbar is shown and the earlier contents of
		// the views stay unchanged.
		if (currentShow == null) {
			Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.error_fetching_data, Snackbar.LENGTH_LONG).show();
		} else {
			// The requested icon size is encoded as "width_height", using the view's current width
			// and a fixed height from resources.
			Picasso.with(this).load(UrlUtils.filmIcon(currentShow.getFilmLogoUri(),
				imageView.getWidth() + "_" + getResources().getDimensionPixelSize(R.dimen.film_image_height))).placeholder(R.drawable.image_load).into(imageView);
			textView.setText(currentShow.getFilmName());

			filmAuthorTextView.setText(currentShow.getFilmDirector());

			Date startDate = new Date(currentShow.getStartTime());
			filmStartTextView.setText(getResources().getString(R.string.film_start_time) + " " + sdf.format(startDate));
			// The spoken description names the date and the hour separately for screen readers,
			// unlike the single combined visible string.
			filmStartTextView.setContentDescription(getResources().getString(R.string.film_start_time) + " "
				+ getResources().getString(R.string.film_start_time_date) + " " + sdfDate.format(startDate) + " "
				+ getResources().getString(R.string.film_start_time_hours) + " " + sdfTime.format(startDate));

			// Each unit is what remains after removing the larger units, divided by that unit's
			// length; the result feeds only the spoken description.
			int hour = (int) (currentShow.getFilmDuration() / TimeConst.HOUR_IN_MS);
			int min = (int) ((currentShow.getFilmDuration() - hour * TimeConst.HOUR_IN_MS) / TimeConst.MINUTE_IN_MS);
			int sec = (int) ((currentShow.getFilmDuration() - hour * TimeConst.HOUR_IN_MS - min * TimeConst.MINUTE_IN_MS) / TimeConst.SECOND_IN_MS);

			filmEndTextView.setText(getResources().getString(R.string.film_duration) + " " + sdfDurationTime.format(new Timestamp(currentShow.getFilmDuration())));
			filmEndTextView
				.setContentDescription(
					getResources().getString(R.string.film_duration) + " " +
						timeNumToText(hour) + " " + getResources().getString(R.string.film_dur_hours) + " " +
						timeNumToText(min) + " " + getResources().getString(R.string.film_dur_min) + " " +
						timeNumToText(sec) + " " + getResources().getString(R.string.film_dur_sec)
				);

			// Rendered as "Cinema (Hall)".
			cinemaNameTextView.setText(currentShow.getCinemaName() + " (" + currentShow.getHallName() + ")");

			// A null or empty address hides the row, so no blank line is left in the layout.
			if (currentShow.getCinemaAddress() != null && !currentShow.getCinemaAddress().isEmpty()) {
				cinemaAddressTextView.setVisibility(View.VISIBLE);
				cinemaAddressTextView.setText(currentShow.getCinemaAddress());
			} else {
				cinemaAddressTextView.setVisibility(View.GONE);
			}

			refreshViewWithDataLanguages();
		}
	}

	/**
	 * Pads single digits for the spoken duration: 7 becomes "07" and 12 stays "12".
	 */
	private String timeNumToText(int val) {
		if (val < 10) {
			return "0" + val;
		}
		return "" + val;
	}

	/**
	 * Puts one language in the default container and the rest in the expandable list, showing the
	 * expand button only when more than one language exists and the user has not expanded the list
	 * yet. For device language "pl" and languages [en, pl, de], pl goes to the default container
	 * and en and de to the list.
	 */
	private void refreshViewWithDataLanguages() {
		final LinearLayout filmLangList = (LinearLayout) findViewById(R.id.filmLangList);
		final LinearLayout filmLangDefault = (LinearLayout) findViewById(R.id.default_language_container);
		if (currentShowLangs == null || currentShowLangs.size() == 0) {
			filmLangDefault.setVisibility(View.GONE);
			filmLangList.setVisibility(View.GONE);
			findViewById(R.id.default_language_tv).setVisibility(View.GONE);
			findViewById(R.id.other_languages_tv).setVisibility(View.GONE);
			findViewById(R.id.default_language_divider).setVisibility(View.GONE);
			findViewById(R.id.show_other_languages_btn).setVisibility(View.GONE);
			findViewById(R.id.show_other_languages_btn_divider).setVisibility(View.GONE);
			filmLangList.removeAllViews();
		} else {
			filmLangDefault.setVisibility(View.VISIBLE);
			findViewById(R.id.default_language_tv).setVisibility(View.VISIBLE);
			filmLangList.setVisibility(View.GONE);
			findViewById(R.id.other_languages_tv).setVisibility(View.GONE);
			if (currentShowLangs.size() == 1) {
				findViewById(R.id.default_language_divider).setVisibility(View.GONE);
				findViewById(R.id.show_other_languages_btn).setVisibility(View.GONE);
				findViewById(R.id.show_other_languages_btn_divider).setVisibility(View.GONE);
			} else {
				if (otherLangOpened != null && otherLangOpened) {
					findViewById(R.id.filmLangList).setVisibility(View.VISIBLE);
					findViewById(R.id.other_languages_tv).setVisibility(View.VISIBLE);
					findViewById(R.id.show_other_languages_btn).setVisibility(View.GONE);
					findViewById(R.id.show_other_languages_btn_divider).setVisibility(View.GONE);
				} else {
					findViewById(R.id.show_other_languages_btn).setVisibility(View.VISIBLE);
				}
			}

			String lang = getDeviceDefaultLang();
			ShowLang showLang = null;
			// Marks each entry's downloading state from the bound service and picks the first
			// entry whose language equals the device language code; without a match the first
			// entry is used.
			for (ShowLang sl : currentShowLangs) {
				// Asks the bound service connection whether this package is being downloaded, so
				// every redraw reflects the current download state.
				if (playerServiceConnection.isPacketDownloading(sl.getPackageResourceUri())) {
					sl.setDownloading(true);
				} else {
					sl.setDownloading(false);
				}
				// The comparison is exact, against the bare language code that Locale.getLanguage
				// returns.
				if (showLang == null && sl.getLang().equals(lang)) {
					showLang = sl;
				}
			}
			if (showLang == null) {
				showLang = currentShowLangs.get(0);
			}

			int selectedIndex = currentShowLangs.indexOf(showLang);

			// The adapter only builds the row views; they are added to the two plain containers by
			// hand instead of being attached to a list view.
			FilmLangListAdapter arrayAdpt = new FilmLangListAdapter(this, currentShowLangs);
			filmLangDefault.removeAllViews();
			if (selectedIndex != -1) {
				View view = arrayAdpt.getView(selectedIndex, null, filmLangDefault);
				filmLangDefault.addView(view);
			}
			filmLangList.removeAllViews();
			for (int i = 0; i < arrayAdpt.getCount(); i++) {
				if (i != selectedIndex) {
					View view = arrayAdpt.getView(i, null, filmLangList);
					filmLangList.addView(view);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.film, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_scan_code) {
			scanCode(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result means the request was not a scan, and null contents mean the scan was
		// cancelled; in both cases nothing is opened.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
			UIUtils.announceTB(this, getResources().getString(R.string.scan_done));

			// Uses the package URI remembered by scanCode, because the scan result arrives later,
			// in a separate callback.
			startActivity(IntentUtils.buildIntentForShow(this, scanResult.getContents(), defaultResourcePackageUri, showForTV));
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private String defaultResourcePackageUri;

	/**
	 * Stores the package URI before the scan starts so that onActivityResult can pass it on; the
	 * menu action passes null. Only QR formats are accepted, and rotation is left unlocked.
	 */
	public void scanCode(String resourcePackageUri) {
		this.defaultResourcePackageUri = resourcePackageUri;
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setOrientationLocked(false);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
		String prompt = getResources().getString(R.string.scan_prompt);
		integrator.setPrompt(prompt);
		integrator.setBeepEnabled(true);
		integrator.setBarcodeImageEnabled(true);
		integrator.initiateScan();
	}

	public void goToShow(String resourcePackageUri) {
		// Without a known access code nothing is opened.
		if (currentShow != null && currentShow.getAccessCode() != null) {
			startActivity(IntentUtils.buildIntentForShow(this, currentShow.getAccessCode(), resourcePackageUri, showForTV));
		}
	}

	/**
	 * The download is requested only if storage does not yet hold this package. Any later redraw
	 * comes from the download broadcasts handled in onResume.
	 */
	public void downloadFilmResource(final ShowLang showLang, final TextView downloadStatus, final View parent) {
		if (currentShow == null) {
			return;
		}

		if (!storageManager.containsFilm(currentShow.getId(), showLang.getPackageResourceUri())) {
			playerServiceConnection.downloadResource(currentShow, showLang.getPackageResourceUri());
		}
	}

	private String getDeviceDefaultLang() {
		// Returns the language part of the configured locale, such as "pl", which is the key
		// matched against each entry's language.
		return getResources().getConfiguration().locale.getLanguage();
	}

}
