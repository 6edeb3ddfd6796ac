package pl.talmerix.am.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.talmerix.am.mobile.ui.player.PlayerService;
import stubserver.StubServer;

/**
 * Base of the app's tests: the server stand-in runs in-process on free ports, and am.server and
 * am.ntp.port point the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PlayerService> playerService;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new StubServer("stubs/server/shows.properties", 0, 0);
        }
        System.setProperty("am.server", server.address());
        System.setProperty("am.ntp.port", "" + server.ntpPort());
    }

    @After
    public void stopPlayerService() {
        if (playerService != null) {
            playerService.destroy();
        }
    }

    /**
     * Does the host's part that Robolectric leaves out: creates PlayerService and hands its binder
     * to the app's bindService calls.
     */
    protected PlayerService bindPlayerService() {
        playerService = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                playerService.get().onBind(new Intent(app, PlayerService.class)));
        return playerService.get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds; background work (AsyncTask, downloads)
     * posts its results there.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
