package com.aldevio.android;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MyPreferenceManager;
import com.velmenex.R;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

// Test helper: the server stand-in at server_url, a signed-in account, and waiting for answers
public final class StandIn {
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo123";
    public static final String KEY = "demo-api-hash-1";
    private static StandInServer server;

    private StandIn() {
    }

    /** The stand-in, started once at server_url, with its state put back to the seed. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            Context context = RuntimeEnvironment.getApplication();
            int port = Uri.parse(context.getString(R.string.server_url)).getPort();
            server = new StandInServer(StandInServer.DEFAULT_SEED).start(port);
        }
        server.reset();
        // DataSaver keeps one instance for the process: let it open this test's preferences
        java.lang.reflect.Field instance = DataSaver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /** Stores the key as a login does, so the app opens signed in. */
    public static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        DataSaver.getInstance(context).save("api_key", KEY);
        DataSaver.getInstance(context).save("server_base", context.getString(R.string.server_url));
        MyPreferenceManager prefs = new MyPreferenceManager(context);
        prefs.setAPIKey(KEY);
        prefs.setRememberMeEnabled(true);
    }

    /** Runs the main looper until the condition holds (server answers arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
