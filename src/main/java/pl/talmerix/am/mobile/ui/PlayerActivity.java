/*
 * Runs the playback screen. onCreate starts a TimeCounter and registers a receiver for
 * PlayerService broadcasts. It then starts and binds that service, and once bound, asks it to
 * prepare the resources named in the launching intent. When preparation ends, initializeView sets
 * the title, starts the player and applies stored PlayerSettings. The settings and delay dialogs
 * save settings and call updatePlayerSettings, which restyles the subtitle view and passes the
 * change to the service connection. Back and language change stop the player, unbind, unregister
 * and stop the service, while onDestroy only unbinds and unregisters.
 */
package pl.talmerix.am.mobile.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.PlayerSettings;
import pl.talmerix.am.mobile.ui.player.PlayerService;
import pl.talmerix.am.mobile.ui.player.PlayerServiceConnection;
import pl.talmerix.am.mobile.ui.player.TimeCounter;
import pl.talmerix.am.mobile.utils.IntentUtils;

public class PlayerActivity extends AppCompatActivity {

    private BroadcastReceiver playerReceiver;

    private PlayerServiceConnection playerServiceConnection;

    private TimeCounter timeCounter;

    /**
     * Set true in onDestroy so that a late end-of-preparation broadcast cannot start the player
     * for a destroyed activity.
     */
    private boolean stoppedBySystem = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stoppedBySystem = false;
        setContentView(R.layout.activity_player);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The counter starts before the service exists. It only receives the connection further
        // down, once that object has been built.
        timeCounter = new TimeCounter(PlayerActivity.this);
        timeCounter.startCounter();

        // Dispatches on the broadcast action. Subtitle text goes to the view, download and
        // preparation events go to the counter, and cancel, error or missing language close the
        // screen.
        playerReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if(PlayerService.PLAYER_SUBTITLE_CHANGE.equals(intent.getAction())) {
                    AutoResizeTextView subTv = (AutoResizeTextView) findViewById(R.id.subtitles);
                    if(subTv!=null)
                        subTv.setText(intent.getStringExtra("SUBTITLE"));
                } else if (PlayerService.PLAYER_DOWNLOAD_PROGRESS.equals(intent.getAction())) {
                    // A missing progress extra counts as 0.
                    timeCounter.onDownloading(intent.getIntExtra(PlayerService.PLAYER_DOWNLOAD_PROGRESS_VALUE, 0));
                } else if (PlayerService.PLAYER_DOWNLOAD_PROGRESS_END.equals(intent.getAction())) {
                    timeCounter.onDownloadingStopped();
                } else if (PlayerService.PLAYER_DOWNLOAD_CANCEL.equals(intent.getAction())) {
                    finish();
                } else if (PlayerService.PLAYER_DOWNLOAD_ERROR.equals(intent.getAction())) {
                    Toast.makeText(PlayerActivity.this, R.string.no_show_data, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (PlayerService.PLAYER_PREPARE_RESOURCES_START.equals(intent.getAction())) {
                    timeCounter.onPrepareResourcesStart();
                } else if (PlayerService.PLAYER_PREPARE_RESOURCES_END.equals(intent.getAction())) {
                    timeCounter.onPrepareResourcesEnd();
                    // The view is built only now, because initializeView reads the current show,
                    // which the service holds only after preparation.
                    initializeView();
                } else if (PlayerService.PLAYER_NOLANG.equals(intent.getAction())) {
                    // With no usable language, this reopens the film entry for the same access
                    // code, using the service's TV flag, then tears everything down as a language
                    // change does.
                    startActivity(IntentUtils.buildIntentForFilm(PlayerActivity.this, IntentUtils.getAccessCodeFromIntent(getIntent()), playerServiceConnection.getPlayerShowPackageManager().isShowForTv()));
                    endActivityAndService();
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(PlayerService.PLAYER_SUBTITLE_CHANGE);
        intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_PROGRESS_END);
        intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_PROGRESS);
        intentFilter.addAction(PlayerService.PLAYER_PREPARE_RESOURCES_START);
        intentFilter.addAction(PlayerService.PLAYER_PREPARE_RESOURCES_END);
        intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_CANCEL);
        intentFilter.addAction(PlayerService.PLAYER_DOWNLOAD_ERROR);
        intentFilter.addAction(PlayerService.PLAYER_NOLANG);
        // The receiver is registered before the service is started, so the service's first
        // broadcasts can reach it.
        registerReceiver(playerReceiver, intentFilter);

        // Starting as well as binding keeps the service alive independently of the binding. The
        // matching stopService is in endActivityAndService.
        startService(new Intent(this, PlayerService.class));
        playerServiceConnection = new PlayerServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                super.onServiceConnected(className, rawBinder);
                // The super call runs first, before prepareResources uses the connection. The
                // resource URI, access code and TV flag all come from the intent that launched
                // this activity.
                prepareResources(IntentUtils.getChoosedResourcePackageUriFromIntent(PlayerActivity.this.getIntent()), IntentUtils.getAccessCodeFromIntent(PlayerActivity.this.getIntent()), IntentUtils.getShowForTvFromIntent(PlayerActivity.this.getIntent()));
            }
        };
        timeCounter.setPlayerServiceConnection(playerServiceConnection);
        bindService(new Intent(this, PlayerService.class), playerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reached only from the end-of-preparation broadcast. After onDestroy it does nothing.
     */
    void initializeView() {
        if (stoppedBySystem)
            return;
        setTitle(playerServiceConnection.getPlayerShowPackageManager().getCurrentShow().getFilmName());
        playerServiceConnection.startPlayer();
        final PlayerSettings settings = PlayerSettings.readSettings(PlayerActivity.this);
        updatePlayerSettings(settings);

        // The silence hint is shown on every start unless the stored settings say not to.
        if (!settings.isDontShowSilenceDialog()) {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.rootCoordinator), R.string.silence_content, Snackbar.LENGTH_LONG);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Raises the snackbar's line limit so the longer hint text is not cut short.
            tv.setMaxLines(6);
            snackbar.setAction(R.string.silence_ring_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity is checked first, so a device with no sound settings screen
                    // gets a message instead of an ActivityNotFoundException.
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                    } else {
                        Snackbar.make(findViewById(R.id.rootCoordinator), R.string.player_function_not_available, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
            snackbar.show();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity, and the service is then stopped as well, so leaving with
        // back does not keep playback running.
        endActivityAndService();
    }

    /**
     * The null checks cover teardown before the connection or receiver exists. The player is
     * stopped while the connection is still bound, then it is unbound.
     */
    private void endActivityAndService() {
        if (playerServiceConnection != null) {
            playerServiceConnection.stopPlayer();
            unbindService(playerServiceConnection);
        }
        if (playerReceiver != null)
            unregisterReceiver(playerReceiver);
        stopService(new Intent(this, PlayerService.class));
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        stoppedBySystem = true;
        if (timeCounter != null)
            timeCounter.stopCounter();
        // Both releases swallow any exception, because endActivityAndService may already have
        // unbound and unregistered, and a second call throws.
        try {
            if (playerServiceConnection != null)
                unbindService(playerServiceConnection);
        } catch(Exception e) {
        }
        try {
            if (playerReceiver != null)
                unregisterReceiver(playerReceiver);
        } catch(Exception e) {
        }
    }

    public String getChannelId() {
        // Reads through the service's current show, so it needs the connection bound and resources
        // prepared.
        return playerServiceConnection.getPlayerShowPackageManager().getCurrentShow().getHallId();
    }

    /**
     * Called at view start and by both settings dialogs after they save. It restyles the subtitle
     * view, then lets the connection apply the settings to playback.
     */
    public void updatePlayerSettings(PlayerSettings settings) {
        AutoResizeTextView subTv = (AutoResizeTextView) findViewById(R.id.subtitles);
        // On API 12-15 the subtitle text is padded with ideographic spaces
        if(subTv!=null) {
            final String CHS = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)?
                    "\u3000" : ""; // 0x3000 IDEOGRAPHIC SPACE
            // On other API levels the padding is empty, so the existing text is just trimmed.
            subTv.setText(CHS + subTv.getText().toString().trim() + CHS);
            // Size is the base dimension × (scale × 2) + 0.1 px. For example, with a 20 px base,
            // scale 0.5 gives 20.1 px, scale 1.0 gives 40.1 px, and scale 0 gives 0.1 px.
            subTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_font_size) * (settings.getCaptionsScale() * 2) + 0.1f);
            if (settings.isDisableCc()) {
                subTv.setVisibility(View.GONE);
            } else {
                subTv.setVisibility(View.VISIBLE);
            }
        }
        playerServiceConnection.updatePlayerSettings();
    }

    protected void markCurrentShowAsScored() {
        playerServiceConnection.getPlayerShowPackageManager().markCurrentShowAsScored();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            ( new PlayerSettingsDialog()).show(getSupportFragmentManager(), "settings");
            return true;
        } else if (id == R.id.action_delay) {
            // TV shows and cinema shows use different delay dialogs, chosen by the service's TV
            // flag.
            if (playerServiceConnection.getPlayerShowPackageManager().isShowForTv())
                (new PlayerTvDelayDialog()).show(getSupportFragmentManager(), "delay_tv");
            else
                ( new PlayerCinemaDelayDialog()).show(getSupportFragmentManager(), "delay_cinema");
            return true;
        } else if (id == R.id.action_score) {
            // A show can be scored only once. Once the show is marked as voted, the user only gets
            // a snackbar.
            if (!playerServiceConnection.getPlayerShowPackageManager().getCurrentShow().getVoted()) {
                DialogFragment newFragment = new ScoreDialog();
                // The score dialog receives the show's access code and the chosen resource package
                // URI as its two arguments.
                Bundle bundle = new Bundle(2);
                newFragment.setArguments(bundle);
                newFragment.getArguments().putString("access_key", playerServiceConnection.getPlayerShowPackageManager().getCurrentShow().getAccessCode());
                newFragment.getArguments().putString("resourcePackageUri", playerServiceConnection.getPlayerShowPackageManager().getChoosedResourcePackageUri());
                newFragment.show(getSupportFragmentManager(), "score");
            } else {
                Snackbar.make(findViewById(R.id.rootCoordinator), R.string.player_already_scored, Snackbar.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_change_language) {
            // Follows the same path as the missing-language broadcast: reopen the film entry, stop
            // the service and finish.
            startActivity(IntentUtils.buildIntentForFilm(PlayerActivity.this, IntentUtils.getAccessCodeFromIntent(getIntent()), playerServiceConnection.getPlayerShowPackageManager().isShowForTv()));
            endActivityAndService();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
