package com.sydato.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;
import com.sydato.android.app.account.CurrentUserAccountsState;
import com.sydato.android.app.account.CurrentUserAttendingEvents;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.stubs.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared by the tests: the server replacement, started once per test JVM, and waiting on the main looper. */
public final class TestSupport {
    private static StubServer server;
    private static File dataDir;

    private TestSupport() {
    }

    /** Starts the server replacement on the port the app's settings name, serving guides from a fresh folder. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            dataDir = Files.createTempDirectory("guides").toFile();
            server = new StubServer().start(dataDir, StubServer.DEFAULT_PORT);
        }
        return server;
    }

    public static File dataDir() throws Exception {
        server();
        return dataDir;
    }

    /** Runs the main looper until the condition holds, letting background threads work in between. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /**
     * Statics that Robolectric keeps across tests (and test classes) in this JVM, put back as a
     * fresh process has them: the database handle, the signed-in user's states (each test starts
     * signed out on its own database), and the animations of nineoldandroids. Those are listed
     * per thread and driven by messages on the main looper, which Robolectric empties between
     * tests: an animation still running when a test ends (the tutorial's Done fade) would stay
     * listed with no frame to come, and no later animation would then be driven to its end.
     */
    public static void resetAppStatics() throws Exception {
        GuidebookDatabase.resetDb();
        for (Class<?> c : new Class<?>[] {SessionState.class, CurrentUserState.class, CurrentUserAccountsState.class,
                CurrentUserAttendingEvents.class, ConnectionState.class}) {
            Field f = c.getDeclaredField("ourInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field states = CurrentUserCardsState.class.getDeclaredField("STATES");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).clear();
        ValueAnimator.clearAllAnimations();
    }
}
