/*
 * Checks start-up and sign-in against the StandIn server under Robolectric: which activity the
 * splash and login screens start, the toasts they show, what is saved as the key, and how the API
 * client answers a wrong key. setUp starts the server before each test, and StandIn.signIn runs
 * only where a remembered key is wanted. Started activities are read from the shadow's queue
 * through started, which returns null when nothing was started.
 */
package com.aldevio.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.velmenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// Start and login jobs, through the server stand-in at server_url
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
    }

    private String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent, so a second call on the same activity returns
        // the next one or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    private Activity launch() {
        // All four permissions are granted before setup, so the splash finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        // The click only sends the request; its answer arrives later, so callers that need it
        // wait.
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    // Also the README's start command: the screen the launcher opens is written to target/launch.png
    @Test
    public void launchFromLauncher() throws Exception {
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        View screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the view draws itself into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved from the working directory; FileOutputStream throws if the
        // target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startWithRememberedKeyShowsMap() {
        // Signed in beforehand, so the splash finds a saved key and goes straight to the map.
        StandIn.signIn();
        assertEquals(MapActivity.class.getName(), started(launch()));
    }

    @Test
    public void interruptedPermissionRequestAsksAgain() {
        StandIn.signIn();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);  // empty arrays: interrupted
        // Nothing is started, and the denied-permissions toast is shown.
        assertNull(started(splash));
        assertEquals(app.getString(R.string.error_some_permissions_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginStoresKeyAndOpensMap() {
        LoginActivity activity = login(StandIn.EMAIL, StandIn.PASSWORD);
        StandIn.waitFor(activity::isFinishing);
        assertEquals(MapActivity.class.getName(), started(activity));
        // The key must be in both the DataSaver store and the pref manager, and the saved server
        // base must equal the server_url resource.
        assertEquals(StandIn.KEY, DataSaver.getInstance(app).load("api_key"));
        assertEquals(StandIn.KEY, MainApplication.get().getPrefManager().getAPIKey());
        assertEquals(app.getString(R.string.server_url), DataSaver.getInstance(app).load("server_base"));
    }

    @Test
    public void emptyPasswordShowsMessageAndStays() {
        LoginActivity activity = login(StandIn.EMAIL, "");
        // The empty field is refused before any request, so no wait is needed.
        assertEquals(app.getString(R.string.login_fields_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(started(activity));
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        LoginActivity activity = login(StandIn.EMAIL, "wrong");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused login saves no key.
        assertNull(DataSaver.getInstance(app).load("api_key"));
    }

    @Test
    public void callWithWrongKeyIsRefused() {
        AtomicReference<Response<ArrayList<GetDevicesItem>>> answer = new AtomicReference<>();
        // Calls the API client directly, without the screens; onFailure throws because a transport
        // error is not the outcome under test.
        API.get(app).getDevices("not-the-key", "en").enqueue(new Callback<ArrayList<GetDevicesItem>>() {
            @Override
            public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        StandIn.waitFor(() -> answer.get() != null);
        // Retrofit passes any HTTP answer to onResponse, so the 401 arrives there as an
        // unsuccessful response.
        assertFalse(answer.get().isSuccessful());
        assertEquals(401, answer.get().code());
    }
}
