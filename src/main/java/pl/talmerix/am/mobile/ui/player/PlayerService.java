/*
 * Plays up to two synchronised audio tracks for a show, one with audio description (adplayer) and
 * one with audio subtitles (ccplayer), kept in step with a show clock from ShowTimeService. Bound
 * clients call prepareResources first, which builds a PlayerShowPackageManager for an access code,
 * then startPlayer, which builds media sources from its current package, creates the players
 * paused and starts a clock thread whose onShowTimeChange callback pauses, seeks or resumes them.
 * updatePlayerSettings applies volumes and a delay that is added to every show time. All
 * notifications share the builder mBuilder, and offline downloads run in separate package managers
 * whose URIs are tracked in downloadingResourcesUri.
 */
package pl.talmerix.am.mobile.ui.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.downloader.PRDownloader;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.PlayerSettings;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.ui.PlayerActivity;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.TimeConst;

public class PlayerService extends Service {
    /**
     * Intent action names shared with other components; updateNotification picks a title by
     * comparing against the download error, cancel, end and prepare-start values, and
     * MycaptionListener broadcasts text cues under PLAYER_SUBTITLE_CHANGE.
     */
    public static String PLAYER_DOWNLOAD_START = "pl.talmerix.am.mobile.DOWNLOAD_START";
    public static String PLAYER_DOWNLOAD_PROGRESS = "pl.talmerix.am.mobile.DOWNLOAD_PROGRESS";
    public static String PLAYER_DOWNLOAD_RESOURCE_URI = "pl.talmerix.am.mobile.DOWNLOAD_RESOURCE_URI";
    public static String PLAYER_DOWNLOAD_PROGRESS_VALUE = "pl.talmerix.am.mobile.DOWNLOAD_PROGRESS_VALUE";
    public static String PLAYER_DOWNLOAD_PROGRESS_END = "pl.talmerix.am.mobile.DOWNLOAD_PROGRESS_END";
    public static String PLAYER_DOWNLOAD_CANCEL = "pl.talmerix.am.mobile.DOWNLOAD_CANCEL";
    public static String PLAYER_DOWNLOAD_ERROR = "pl.talmerix.am.mobile.DOWNLOAD_ERROR";
    public static String PLAYER_PREPARE_RESOURCES_START = "pl.talmerix.am.mobile.PREPARE_RESOURCES_START";
    public static String PLAYER_PREPARE_RESOURCES_END = "pl.talmerix.am.mobile.PREPARE_RESOURCES_END";
    public static String PLAYER_SUBTITLE_CHANGE = "pl.talmerix.am.mobile.SUBTITLE_CHANGED";
    public static String PLAYER_NOLANG = "pl.talmerix.am.mobile.NOLANG";

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    /**
     * Package manager for the show being played; null until prepareResources and set back to null
     * by stopPlayer, while startPlayer and updatePlayerSettings read it without a null check, so
     * prepareResources must run first.
     */
    private PlayerShowPackageManager pspm;
    private ShowTimeService showTimeService;
    private SimpleExoPlayer adplayer;
    private SimpleExoPlayer ccplayer;
    private TextRenderer currentCcTxtRendered;
    /**
     * Set by onDestroy so that stopPlayer does not call stopSelf on a service that is already
     * being destroyed.
     */
    private boolean alreadyStopped = false;
    /**
     * URIs passed to downloadResource, kept until removeFromDownloding is called; being a set, a
     * URI downloaded twice is stored once and removed by a single call.
     */
    private Set<String> downloadingResourcesUri = new HashSet<>();
    /**
     * Replaced by each createInitialNotification call, so both updateNotification methods edit the
     * most recently created builder; their id argument only chooses which posted notification is
     * replaced.
     */
    private NotificationCompat.Builder mBuilder;
    private static String NOTIFICATION_CHANNEL_ID_LOCATION = "audiomovie_channel";
    /**
     * Offset added to the clock time before it is compared with player positions;
     * updatePlayerSettings sets it from the per-hall channel delay for TV shows, otherwise from
     * the general delay.
     */
    private int delay = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AMPlayer", "Received start id " + startId + ": " + intent);
        // Keep running until explicitly stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Must be set before stopPlayer runs so that its stopSelf call is skipped during
        // destruction.
        alreadyStopped = true;
        stopPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayerServiceBinder(this);
    }

    /**
     * Returns early when the same access code is already prepared, so repeated calls leave a
     * running show alone; otherwise it tears down the players and clock, cancels downloads and
     * notifications, posts a new foreground notification and starts preparing data for the new
     * code.
     */
    void prepareResources(String resourceUri, String accessCode, boolean showForTv) {
        if (pspm != null && pspm.getAccessCode().equals(accessCode)) {
            return;
        }

        if (adplayer != null) adplayer.release();
        if (ccplayer != null) ccplayer.release();
        if (showTimeService != null) showTimeService.stopService();

        adplayer = null;
        ccplayer = null;
        showTimeService = null;

        // Cancels every PRDownloader request, including downloads started by downloadResource.
        PRDownloader.cancelAll();
        hideNotification();
        // The preparing notification has no file name, so its content text is empty; its id is
        // handed to the package manager and is later reused by startPlayer.
        int downloadNotificationId = createInitialNotification("");

        if (pspm != null) pspm.close();
        pspm = new PlayerShowPackageManager(PlayerService.this, accessCode, resourceUri, showForTv, downloadNotificationId);
        pspm.prepareShowData();
    }

    /**
     * Uses its own package manager with no access code, held only by the background task and never
     * stored in pspm, so downloading a package does not touch the current playback;
     * downloadPackage runs on an AsyncTask worker thread.
     */
    void downloadResource(Show currentShow, String resourceUri) {
        downloadingResourcesUri.add(resourceUri);

        int downloadNotificationId = createInitialNotification(currentShow.getFilmName());
        final PlayerShowPackageManager pspm = new PlayerShowPackageManager(PlayerService.this, null, resourceUri, false, downloadNotificationId);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                pspm.downloadPackage(false, currentShow);
                return "";
            }
        }.execute();
    }

    boolean isPacketDownloading(String resourceUri) {
        return downloadingResourcesUri.contains(resourceUri);
    }

    void removeFromDownloding(String resourceUri) {
        downloadingResourcesUri.remove(resourceUri);
    }

    PlayerShowPackageManager getPlayerShowPackageManager() {
        return pspm;
    }

    /**
     * Releases both players, stops the clock, closes the package manager and clears each field;
     * every step checks for null, so a second call only repeats the notification cancel, stopSelf
     * and download cancel.
     */
    void stopPlayer() {
        if (adplayer != null) {
            adplayer.release();
            adplayer = null;
        }
        if (ccplayer != null) {
            ccplayer.release();
            ccplayer = null;
        }
        if (showTimeService != null) {
            showTimeService.stopService();
            showTimeService = null;
        }
        if (pspm != null) {
            pspm.close();
            pspm = null;
        }
        hideNotification();
        if (!alreadyStopped) stopSelf();

        PRDownloader.cancelAll();
    }

    /**
     * When a package manager and clock already exist and either player is set to play, it returns
     * so that a second call does not restart playback; otherwise everything is rebuilt from the
     * current package.
     */
    void startPlayer() {
        if (pspm != null && showTimeService != null) {
            if (adplayer != null && adplayer.getPlayWhenReady()) {
                return;
            }

            if (ccplayer != null && ccplayer.getPlayWhenReady()) {
                return;
            }
        }

        if (adplayer != null) adplayer.release();
        if (ccplayer != null) ccplayer.release();
        if (showTimeService != null) showTimeService.stopService();

        adplayer = null;
        ccplayer = null;
        showTimeService = null;

        // The audio-description player exists only when the package has that audio; when there is
        // also a text subtitle, the text track is merged into this player's source and the caption
        // listener is attached here.
        if (pspm.getCurrentShowPackage().getAudioAudiodescrUri() != null) {
            MediaSource adMediaSource = generateAdMediaSource();
            adplayer = ExoPlayerFactory.newSimpleInstance(getBaseContext());
            adplayer.prepare(adMediaSource);
            if (pspm.getCurrentShowPackage().getTxtSubtitleUri() != null) {
                adplayer.addTextOutput(new MycaptionListener());
            }
            // Players start paused; only the clock callback sets them to play.
            adplayer.setPlayWhenReady(false);
        }

        if (pspm.getCurrentShowPackage().getAudioSubtitleUri() != null) {
            // Passing true when an audio-description track exists keeps the text track out of the
            // subtitle player, so captions are loaded and broadcast once. With description, audio
            // subtitles and text, the ad player gets text plus description and the cc player gets
            // only the audio subtitles.
            MediaSource ccMediaSource = generateCcMediaSource(pspm.getCurrentShowPackage().getAudioAudiodescrUri() != null);
            ccplayer = ExoPlayerFactory.newSimpleInstance(getBaseContext());
            ccplayer.prepare(ccMediaSource);

            if (pspm.getCurrentShowPackage().getTxtSubtitleUri() != null && pspm.getCurrentShowPackage().getAudioAudiodescrUri() == null) {
                ccplayer.addTextOutput(new MycaptionListener());
            }
            ccplayer.setPlayWhenReady(false);
        }

        // The callback does nothing when isStopped returns null. When the show is stopped it
        // pauses both players; otherwise each player seeks to show time plus delay only if it has
        // drifted more than ACCEPTABLE_TIME_DIFFERENCE, then plays. Example: clock 60000, delay
        // 500, target 60500; a player at 60200 is 300 off and seeks only if 300 exceeds that
        // constant.
        showTimeService = new ShowTimeService(getBaseContext(), pspm.getCurrentShow().getAccessCode()) {
            @Override
            public void onShowTimeChange() {
                Boolean stopped = isStopped();
                if ((adplayer != null || ccplayer != null) && stopped != null) {
                    if (stopped) {
                        if (adplayer != null) {
                            adplayer.setPlayWhenReady(false);
                        }
                        if (ccplayer != null) {
                            ccplayer.setPlayWhenReady(false);
                        }
                    } else {
                        long eventShowTime = showTimeService.getCurrentShowTime() + delay;
                        if (adplayer != null) {
                            long diff = Math.abs(adplayer.getCurrentPosition() - eventShowTime);
                            if (diff > TimeConst.ACCEPTABLE_TIME_DIFFERENCE) {
                                adplayer.seekTo(eventShowTime);
                            }
                            adplayer.setPlayWhenReady(true);
                        }
                        if (ccplayer != null) {
                            long diff = Math.abs(ccplayer.getCurrentPosition() - eventShowTime);
                            if (diff > TimeConst.ACCEPTABLE_TIME_DIFFERENCE) {
                                ccplayer.seekTo(eventShowTime);
                            }
                            ccplayer.setPlayWhenReady(true);
                        }
                    }
                }
            }
        };
        // Runs after showTimeService is assigned because it calls onShowTimeChange at its end,
        // applying volumes, delay and a first sync before the clock thread starts.
        updatePlayerSettings();
        new Thread(showTimeService).start();
        // Reuses the id from prepareResources, so the preparing notification is replaced by the
        // show notification.
        updateShowFilmNotification(pspm.getNotificationId());
    }

    /**
     * Prefers the audio-description player's position, falls back to the subtitle player, and
     * returns 0 when neither exists.
     */
    long getPlayerTime() {
        if (adplayer != null) {
            return adplayer.getCurrentPosition();
        } else if (ccplayer != null) {
            return ccplayer.getCurrentPosition();
        }
        return 0L;
    }

    /**
     * Null when there is no clock or the clock has no time yet; otherwise the delay is already
     * added, matching the target the players are synced to.
     */
    Long getCurrentShowTime() {
        if (showTimeService != null) {
            Long ctime = showTimeService.getCurrentShowTime();
            if (ctime != null) {
                return ctime + delay;
            }
        }
        return null;
    }

    /**
     * Null means no clock exists, which differs from a show reported as running or stopped.
     */
    Boolean isShowStopped() {
        if (showTimeService != null) {
            return showTimeService.isStopped();
        }
        return null;
    }

    /**
     * Needs pspm and showTimeService to be set, i.e. a prior startPlayer. A muted player gets
     * volume 0, otherwise 1; when both exist and neither is muted, the balance splits the volume,
     * so a balance of 0.3 gives the ad player 0.7 and the cc player 0.3.
     */
    void updatePlayerSettings() {
        PlayerSettings settings = PlayerSettings.readSettings(getBaseContext());
        if (adplayer != null) {
            if (settings.isMuteAd()) {
                adplayer.setVolume(0);
            } else {
                adplayer.setVolume(1);
            }
        }
        if (ccplayer != null) {
            if (settings.isMuteCc()) {
                ccplayer.setVolume(0);
            } else {
                ccplayer.setVolume(1);
            }
        }
        if (adplayer != null && ccplayer != null && !settings.isMuteCc() && !settings.isMuteAd()) {
            adplayer.setVolume(1 - settings.getAdCcBalance());
            ccplayer.setVolume(settings.getAdCcBalance());
        }

        if (pspm.isShowForTv()) {
            delay = settings.getChannelDelay(pspm.getCurrentShow().getHallId()).getDelayValue();
        } else {
            delay = settings.getDelay();
        }
        // Resyncs at once so a changed delay takes effect without waiting for the next clock
        // event.
        showTimeService.onShowTimeChange();
    }

    private void hideNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including download progress
        // notifications.
        notificationManager.cancelAll();
    }

    /**
     * The content intent reopens this show through IntentUtils with PlayerActivity's parent stack;
     * request code 0 and FLAG_UPDATE_CURRENT make each call update the same pending intent. The
     * notification is both posted and used for startForeground under the same id.
     */
    private void updateShowFilmNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_LOCATION)
                .setSmallIcon(R.drawable.ic_logo_audiomovie_actionbar)
                .setContentTitle(pspm.getCurrentShow().getFilmName())
                .setContentText(getString(R.string.app_name) + " - " + pspm.getCurrentShow().getFilmName())
                .setOngoing(true);

        Intent intent = IntentUtils.buildIntentForShow(getBaseContext(), pspm.getAccessCode(), pspm.getChoosedResourcePackageUri(), pspm.isShowForTv());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(PlayerActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notif = mBuilder.build();
        notificationManager.notify(id, notif);
        startForeground(id, notif);
    }

    public void updateNotification(String action, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only these four actions change anything; any other action returns without posting.
        if (action.equals(PLAYER_DOWNLOAD_ERROR)) {
            mBuilder.setContentTitle(getString(R.string.service_downloading_error));
        } else if (action.equals(PLAYER_DOWNLOAD_CANCEL)) {
            mBuilder.setContentTitle(getString(R.string.service_downloading_cancel));
        } else if (action.equals(PLAYER_DOWNLOAD_PROGRESS_END)) {
            mBuilder.setContentTitle(getString(R.string.service_file_downloaded));
        } else if (action.equals(PLAYER_PREPARE_RESOURCES_START)) {
            mBuilder.setContentTitle(getString(R.string.service_prepare_resources));
        } else {
            return;
        }
        // Clears the ongoing flag and, with setProgress(0, 0, false), removes the bar, so the
        // finished notification can be dismissed.
        mBuilder.setContentText("")
                .setSmallIcon(R.drawable.ic_logo_audiomovie_actionbar)
                .setOngoing(false)
                .setChannelId(NOTIFICATION_CHANNEL_ID_LOCATION)
                .setProgress(0, 0, false);
        notificationManager.notify(notificationId, mBuilder.build());
    }

    public void updateNotification(int progress, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress value is a percentage out of a maximum of 100.
        mBuilder.setProgress(100, progress, false);
        notificationManager.notify(notificationId, mBuilder.build());
    }

    private int createInitialNotification(String file) {
        // Channels exist only from Android O; the channel is created once and reused by later
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_LOCATION) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_LOCATION, getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.service_channel_description));
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_LOCATION);
        mBuilder.setContentTitle(getString(R.string.service_downloading_file))
                .setContentText(file)
                .setProgress(0, 0, false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_logo_audiomovie_actionbar);
        // The id is the current time in milliseconds cast to int, which keeps the low 32 bits and
        // may be negative; calls in different milliseconds get different ids.
        int notificationId = (int) System.currentTimeMillis();
        startForeground(notificationId, mBuilder.build());
        return notificationId;
    }

    /**
     * Builds the audio-description source, with an optional TTML text track read as a single
     * sample. Constant-bitrate seeking lets seekTo work in audio files that lack a seek index.
     */
    private MediaSource generateAdMediaSource() {
        List<MediaSource> mediaSourceSet = new ArrayList<>();
        DataSource.Factory datatSourceFactory = new DefaultDataSourceFactory(
                getBaseContext(),
                Util.getUserAgent(getBaseContext(), "Audiomovie"));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);

        if (pspm.getCurrentShowPackage().getTxtSubtitleUri() != null) {
            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML, C.SELECTION_FLAG_DEFAULT, null);
            String txtSubtitleTag = "txt_subtitle";

            SingleSampleMediaSource.Factory subtitleMediaSourceFactory = new SingleSampleMediaSource.Factory(datatSourceFactory);
            subtitleMediaSourceFactory.setTag(txtSubtitleTag);
            MediaSource txtMedia = subtitleMediaSourceFactory.createMediaSource(pspm.getCurrentShowPackage().getTxtSubtitleUri(), textFormat, C.TIME_UNSET);
            mediaSourceSet.add(txtMedia);
        }

        if (pspm.getCurrentShowPackage().getAudioAudiodescrUri() != null) {
            String extractorTag = "audio_audiodescr";

            ProgressiveMediaSource.Factory extractorMediaSourceFactory = new ProgressiveMediaSource.Factory(datatSourceFactory, extractorsFactory);
            extractorMediaSourceFactory.setTag(extractorTag);
            MediaSource audioDescrMedia = extractorMediaSourceFactory.createMediaSource(pspm.getCurrentShowPackage().getAudioAudiodescrUri());
            mediaSourceSet.add(audioDescrMedia);
        }

        MediaSource compositeMedia = null;
        // Two sources are merged so they play on one timeline; one is used alone; with none the
        // result is null, which startPlayer avoids by calling this only when the audio-description
        // URI exists.
        if (mediaSourceSet.size() > 1) {
            MediaSource[] sources = new MediaSource[mediaSourceSet.size()];
            sources = mediaSourceSet.toArray(sources);
            compositeMedia = new MergingMediaSource(sources);
        } else if (mediaSourceSet.size() == 1) {
            compositeMedia = mediaSourceSet.get(0);
        }
        return compositeMedia;
    }

    /**
     * Same construction as generateAdMediaSource for the audio-subtitle track; when muteTxtCc is
     * true the text track is left out.
     */
    private MediaSource generateCcMediaSource(boolean muteTxtCc) {
        List<MediaSource> mediaSourceSet = new ArrayList<>();
        DataSource.Factory datatSourceFactory = new DefaultDataSourceFactory(
                getBaseContext(),
                Util.getUserAgent(getBaseContext(), "Audiomovie"));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);

        if (!muteTxtCc && pspm.getCurrentShowPackage().getTxtSubtitleUri() != null) {
            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML, C.SELECTION_FLAG_DEFAULT, null);
            String txtSubtitleTag = "txt_subtitle";

            SingleSampleMediaSource.Factory subtitleMediaSourceFactory = new SingleSampleMediaSource.Factory(datatSourceFactory);
            subtitleMediaSourceFactory.setTag(txtSubtitleTag);
            MediaSource txtMedia = subtitleMediaSourceFactory.createMediaSource(pspm.getCurrentShowPackage().getTxtSubtitleUri(), textFormat, C.TIME_UNSET);
            mediaSourceSet.add(txtMedia);
        }

        if (pspm.getCurrentShowPackage().getAudioSubtitleUri() != null) {
            String extractorTag = "audio_subtitle";

            ProgressiveMediaSource.Factory extractorMediaSourceFactory = new ProgressiveMediaSource.Factory(datatSourceFactory, extractorsFactory);
            extractorMediaSourceFactory.setTag(extractorTag);
            MediaSource audioSubtitleMedia = extractorMediaSourceFactory.createMediaSource(pspm.getCurrentShowPackage().getAudioSubtitleUri());
            mediaSourceSet.add(audioSubtitleMedia);
        }

        MediaSource compositeMedia = null;
        if (mediaSourceSet.size() > 1) {
            MediaSource[] sources = new MediaSource[mediaSourceSet.size()];
            sources = mediaSourceSet.toArray(sources);
            compositeMedia = new MergingMediaSource(sources);
        } else if (mediaSourceSet.size() == 1) {
            compositeMedia = mediaSourceSet.get(0);
        }
        return compositeMedia;
    }

    /**
     * Joins the current cues, turning line breaks into spaces and adding a space after each, so
     * cues "Hello\nworld" and "Bye" broadcast "Hello world Bye "; an empty cue list broadcasts an
     * empty string in the SUBTITLE extra.
     */
    class MycaptionListener implements TextOutput {
        @Override
        public void onCues(List<Cue> cues) {
            String cc = "";
            for (Cue cue : cues) {
                cc += cue.text.toString().replace("\n", " ") + " ";
            }
            Intent intent = new Intent(PlayerService.PLAYER_SUBTITLE_CHANGE);
            intent.putExtra("SUBTITLE", cc);
            sendBroadcast(intent);
        }
    }
}
