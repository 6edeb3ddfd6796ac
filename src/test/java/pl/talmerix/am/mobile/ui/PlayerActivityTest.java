/*
 * Tests PlayerActivity against the bound player service, kept as a PlayerServiceBinder so tests
 * can read the player time and show time directly. play() binds the service, opens the player for
 * an access code and waits until the status text fully matches a pattern; by default this is an
 * hh:mm:ss clock, which marks playback as running. The controller field holds the activity so that
 * closePlayer can take it through pause, stop and destroy after each test. Tests that need stored
 * values write them through PlayerSettings before calling play().
 */
package pl.talmerix.am.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pl.talmerix.am.mobile.AppTest;
import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.PlayerSettings;
import pl.talmerix.am.mobile.model.TvDelay;
import pl.talmerix.am.mobile.model.TvDelayEnum;
import pl.talmerix.am.mobile.ui.player.PlayerServiceBinder;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.StorageManager;

public class PlayerActivityTest extends AppTest {
    /**
     * Stays null in tests that never build the activity, and closePlayer skips it then.
     */
    private ActivityController<PlayerActivity> controller;

    @After
    public void closePlayer() {
        if (controller != null) {
            // Shutting the activity down between tests keeps one test's player from running into
            // the next.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Set by play() or directly by a test, and used to read player and show times from the
     * service.
     */
    private PlayerServiceBinder binder;

    private PlayerActivity play(String accessCode, boolean forTv) {
        // The default pattern needs three two-digit fields separated by colons, for example
        // "00:31:05".
        return play(accessCode, forTv, "\\d\\d:\\d\\d:\\d\\d");
    }

    private PlayerActivity play(String accessCode, boolean forTv, String status) {
        // The cast relies on the service's onBind returning a PlayerServiceBinder.
        binder = (PlayerServiceBinder) bindPlayerService().onBind(new Intent());
        controller = Robolectric.buildActivity(PlayerActivity.class, IntentUtils.buildIntentForShow(app, accessCode, null, forTv));
        PlayerActivity activity = controller.setup().get();
        // matches() needs the whole text to fit the pattern, so a status such as "Show stopped"
        // does not pass the default wait.
        waitFor(() -> text(activity, R.id.status).matches(status));
        return activity;
    }

    private static String text(PlayerActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Dialogs are fragments that open after the menu click, so the wait makes sure the fragment is
     * registered under its tag before its dialog is read.
     */
    private static Dialog openDialog(PlayerActivity activity, int menuItem, String tag) {
        shadowOf(activity).clickMenuItem(menuItem);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void playsShowInStepWithItsClockWithCaptions() {
        PlayerActivity activity = play("LUNA1NIGHT", false);
        waitFor(() -> text(activity, R.id.subtitles).trim().equals("The street is empty."));
        // The caption line shows up while the clock reads 00:3x, which ties the captions to the
        // show's clock, and playing also stores package show1_en for show 1.
        assertTrue(text(activity, R.id.status).startsWith("00:3"));
        assertTrue(new StorageManager(app).containsFilm(1L, "show1_en"));
    }

    @Test
    public void showNotRunningYetHoldsThePlayers() {
        // A show that has not begun leaves the status at "Show stopped".
        play("LUNA2HARBOUR", false, "Show stopped");
        // The player time stays at zero while the show is not running.
        assertEquals(0L, (long) binder.getPlayerTime());
    }

    @Test
    public void noLanguageForLocaleGoesBackToFilmScreen() {
        bindPlayerService();
        // The test expects "NORDWINTER" to have no language for the locale, so the player finishes
        // and hands the same code to the film screen.
        controller = Robolectric.buildActivity(PlayerActivity.class, IntentUtils.buildIntentForShow(app, "NORDWINTER", null, false));
        PlayerActivity activity = controller.setup().get();
        waitFor(activity::isFinishing);
        Intent film = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("NORDWINTER", IntentUtils.getAccessCodeFromIntent(film));
    }

    @Test
    public void changeLanguageGoesBackToFilmScreen() {
        PlayerActivity activity = play("TV1HARBOUR", true);
        shadowOf(activity).clickMenuItem(R.id.action_change_language);
        Intent film = shadowOf(activity).getNextStartedActivity();
        assertEquals("TV1HARBOUR", IntentUtils.getAccessCodeFromIntent(film));
        // The TV flag survives the trip back to the film screen.
        assertTrue(IntentUtils.getShowForTvFromIntent(film));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsDialogSavesAndAppliesChanges() {
        PlayerActivity activity = play("LUNA1NIGHT", false);
        Dialog dialog = openDialog(activity, R.id.action_settings, "settings");
        // Each click toggles one setting and saves it right away: captions off and audio
        // description muted. The subtitles view is hidden at once.
        dialog.findViewById(R.id.filmCcTxt).performClick();
        dialog.findViewById(R.id.filmAdAudio).performClick();
        PlayerSettings settings = PlayerSettings.readSettings(activity);
        assertTrue(settings.isDisableCc());
        assertTrue(settings.isMuteAd());
        assertEquals(View.GONE, activity.findViewById(R.id.subtitles).getVisibility());
    }

    @Test
    public void cinemaDelayDialogStepsHalfSeconds() {
        PlayerSettings stored = new PlayerSettings();
        // A stored delay of -1000 ms is shown in the dialog as "-1.0 s".
        stored.setDelay(-1000);
        PlayerSettings.writeSettings(app, stored);
        PlayerActivity activity = play("LUNA1NIGHT", false);
        Dialog dialog = openDialog(activity, R.id.action_delay, "delay_cinema");
        assertEquals("-1.0 s", text(dialog.getWindow().getDecorView(), R.id.delayTV));
        long showTime = binder.getCurrentShowTime();
        // One press changes the delay by 500 ms, so -1000 becomes -500, and it shifts the
        // service's show time by the same step. The bound 500 <= applied < 1500 leaves up to a
        // second for the time that passes between the two reads.
        dialog.findViewById(R.id.delay_in_img).performClick();
        assertEquals("-0.5 s", text(dialog.getWindow().getDecorView(), R.id.delayTV));
        assertEquals(-500, PlayerSettings.readSettings(activity).getDelay());
        long applied = binder.getCurrentShowTime() - showTime;
        assertTrue(applied >= 500 && applied < 1500);
    }

    @Test
    public void tvDelayDialogKeepsProfilePerChannel() {
        PlayerSettings stored = new PlayerSettings();
        // The delay is kept per channel: "tv-one" starts on its own profile at 1500 ms, one press
        // raises it to 2000, and picking radio replaces the profile id.
        stored.setChannelDelay("tv-one", new TvDelay(TvDelayEnum.own, 1500));
        PlayerSettings.writeSettings(app, stored);
        PlayerActivity activity = play("TV1HARBOUR", true);
        Dialog dialog = openDialog(activity, R.id.action_delay, "delay_tv");
        assertEquals("+1.5 s", text(dialog.getWindow().getDecorView(), R.id.delayTV));
        dialog.findViewById(R.id.delay_in_img).performClick();
        assertEquals(2000, (int) PlayerSettings.readSettings(activity).getChannelDelay("tv-one").getDelayValue());
        assertEquals("+2.0 s", text(dialog.getWindow().getDecorView(), R.id.delayTV));
        dialog.findViewById(R.id.profile_radio).performClick();
        assertEquals(TvDelayEnum.radio, PlayerSettings.readSettings(activity).getChannelDelay("tv-one").getDelayId());
    }

    @Test
    public void restartedPlayerFollowsOnlyItsNewClock() throws InterruptedException {
        binder = (PlayerServiceBinder) bindPlayerService().onBind(new Intent());
        // Prepares the show through the binder with no activity, then waits until the package
        // manager holds the current package.
        binder.prepareResources(null, "LUNA1NIGHT", false);
        waitFor(() -> binder.getPlayerShowPackageManager().getCurrentShowPackage() != null);
        binder.startPlayer();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        // Sleeps in 10 ms steps, at most 500 times, so about 5 s, while the main looper stays
        // idle, which means until the first clock has posted a report.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10); // until the first clock's report is queued
        }
        // the players have not started yet, so this rebuilds them and the clock
        binder.startPlayer();
        main.idle();
        waitFor(() -> binder.getPlayerTime() > 0);
    }

    @Test
    public void scoreIsPostedOnce() {
        PlayerActivity activity = play("LUNA1NIGHT", false);
        Dialog dialog = openDialog(activity, R.id.action_score, "score");
        dialog.findViewById(R.id.scoreGood).performClick();
        // The "good" button posts score 4, recorded by the server as code/package/score.
        waitFor(() -> server.scores().contains("LUNA1NIGHT/show1_en/4"));
        assertTrue(new StorageManager(app).getShow(1L).getVoted());
        shadowOf(activity).clickMenuItem(R.id.action_score);
        // Opening the score menu again after voting posts nothing, so the server holds exactly one
        // score.
        assertEquals(1, server.scores().size());
    }
}
