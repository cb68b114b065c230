package com.sydato.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydato.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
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
}
