package pl.talmerix.am.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the app's tests: the server stand-in runs in-process on free ports, and am.server and
 * am.ntp.port point the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new StubServer("stubs/server/shows.properties", 0, 0);
        }
        System.setProperty("am.server", server.address());
        System.setProperty("am.ntp.port", "" + server.ntpPort());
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
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
