/*
 * Holds what several tests share. One MalwareServer is kept in a static field and started once
 * from a data file on the fixed port. AppDatabase's singleton is cleared by reflection. A wait
 * loop pumps the main looper while background threads finish.
 */
package com.elvavel.keeper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvavel.malwareservice.MalwareServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** What several tests share: the malware service stand-in, a fresh AppDatabase, waiting on the main looper. */
public final class TestSupport {

    /** The port that the build's keeper.api.url names. */
    private static final int PORT = 18081;
    private static HttpServer server;

    private TestSupport() {
    }

    public static void startMalwareService() throws Exception {
        if (server == null) {
            // The data file path is relative to the directory the tests run in.
            server = MalwareServer.start(PORT, Paths.get("stubs/malware-data.tsv"));
        }
    }

    public static void stopMalwareService() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** AppDatabase keeps the first context it is given; each test starts with its own application. */
    public static void resetAppDatabase() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; clearing it keeps the next test from
        // reusing the old instance.
        instance.set(null, null);
    }

    /** Runs the main looper while background work goes on, until done holds or 30 s pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Uses wall-clock time, not Robolectric's paused clock, because the awaited work runs on
        // real threads.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to run between idles.
            Thread.sleep(20);
        }
    }
}
