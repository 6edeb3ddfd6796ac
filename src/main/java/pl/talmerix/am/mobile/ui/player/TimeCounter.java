/*
 * Refreshes a player status TextView once a second from a background thread, posting each update
 * to the main looper. When the service connection reports both a show time and a stopped flag, the
 * view shows the time or a stopped message. Otherwise it shows a downloading, preparing or
 * synchronisation message based on the fields set by the on* callbacks.
 */
package pl.talmerix.am.mobile.ui.player;

import android.os.Handler;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.ui.PlayerActivity;
import pl.talmerix.am.mobile.utils.TimeConst;

public class TimeCounter implements Runnable {
	private PlayerActivity parentActivity;
	private volatile boolean counterStop = false;
	/**
	 * GMT keeps the millisecond offset rendering as an elapsed duration; for example, 3,723,000 ms
	 * shows 01:02:03.
	 */
	private SimpleDateFormat sdfFilmTime = new SimpleDateFormat("HH:mm:ss"); 
	private PlayerServiceConnection playerServiceConnection;
	private boolean downloading = false;
	private boolean prepareResources = false;
	private int downloadingPercentage = -1; // <0 brak procentu 0-100 dane
											// procentowe
	

	public TimeCounter(PlayerActivity pa) {
		this.parentActivity = pa;
		this.sdfFilmTime.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public void setPlayerServiceConnection(PlayerServiceConnection playerServiceConnection) {
		this.playerServiceConnection = playerServiceConnection;
	}

	public void stopCounter() {
		this.counterStop = true;
	}

	/**
	 * Each call starts a new thread, so calling it twice without stopCounter runs two loops.
	 */
	public void startCounter() {
		this.counterStop = false;
		new Thread(this).start();
	}

	public void run() {
		// The volatile flag is checked once per tick, so stopCounter takes effect within about a
		// second.
		while (!this.counterStop) {
			new Handler(this.parentActivity.getMainLooper()).post(new Runnable() {
				public void run() {
					TextView statusTextView = (TextView) TimeCounter.this.parentActivity.findViewById(R.id.status);
					if (statusTextView == null)
						return;

					Long currentTime = null;
					Boolean isStopped = null;
					if (TimeCounter.this.playerServiceConnection != null) {
						currentTime = TimeCounter.this.playerServiceConnection.getCurrentShowTime();
						isStopped = TimeCounter.this.playerServiceConnection.isShowStopped();
					}

					// Both values must be present; otherwise downloading takes priority over
					// preparing, and synchronisation is the fallback.
					if ((currentTime != null) && (isStopped != null)) {
						if (isStopped)
							statusTextView.setText(R.string.player_film_stopped);
						else
							statusTextView.setText(TimeCounter.this.sdfFilmTime.format(new Timestamp(currentTime)));
					} else {
						if (TimeCounter.this.downloading) {
							// A negative percentage shows the downloading text without a number.
							if (TimeCounter.this.downloadingPercentage >= 0)
								statusTextView
										.setText(TimeCounter.this.parentActivity.getResources().getString(R.string.player_downloading) + " "
												+ TimeCounter.this.downloadingPercentage + "%");
							else
								statusTextView.setText(R.string.player_downloading);
						} else {
							if (TimeCounter.this.prepareResources)
								statusTextView.setText(R.string.player_prepare_resources);
							else
								statusTextView.setText(R.string.player_synchronization);
						}
					}
				}
			});

			try {
				Thread.sleep(TimeConst.SECOND_IN_MS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets all three status fields, so the view falls back to the synchronisation message.
	 */
	public void onDownloadingStopped() {
		this.downloading = false;
		this.prepareResources = false;
		this.downloadingPercentage = -1;
	}

	public void onDownloading(int percent) {
		this.downloading = true;
		this.prepareResources = false;
		this.downloadingPercentage = percent;
	}

	/**
	 * Leaves downloadingPercentage as it was; only the two flags decide the message.
	 */
	public void onPrepareResourcesStart() {
		this.downloading = false;
		this.prepareResources = true;
	}

	public void onPrepareResourcesEnd() {
		this.downloading = false;
		this.prepareResources = false;
	}

}
