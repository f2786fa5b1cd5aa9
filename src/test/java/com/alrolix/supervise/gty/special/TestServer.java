package com.alrolix.supervise.gty.special;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.SuperviseServer;

/** Starts the replacement server on a free port and points the app's service_url setting at it. */
public final class TestServer {
    private TestServer() {
    }

    public static SuperviseServer start() throws Exception {
        SuperviseServer server = new SuperviseServer(new File("stubs/server/data"));
        server.start(0);
        pointAt("http://127.0.0.1:" + server.getPort() + SuperviseServer.SERVICE_PATH);
        return server;
    }

    public static void pointAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SystemConfig.KEY_SERVICE_URL, url).commit();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
