/*
 * Base map activity that inflates the map layout, binds its views with Butter Knife and offers
 * shared helpers to subclasses. The device-details panel is shown or hidden as one group. The
 * sensor list joins it only when its adapter has rows and the subclass allows it through
 * shouldShownDeviceSensors. The four sliding navigation buttons reflect one selected
 * NavigationItem, kept in mNavigationItem. The class also pushes the stored push-notification
 * token to the server through Retrofit and renders tinted drawables into bitmaps.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenex.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.base.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MapActivityHelper extends BaseActivity {
    public static final String TAG = MapActivityHelper.class.getSimpleName();

    /**
     * Fields annotated with BindView are filled by ButterKnife.bind in onCreate and stay null
     * until then, so none of the view helpers may run earlier.
     */
    @BindView(R.id.sliding_navigation)
    RelativeLayout slidingNavigation;
    @BindView(R.id.close_sliding_icon_layout)
    FrameLayout closeSlidingNavLayout;
    @BindView(R.id.events_close_clickzones_layout)
    RelativeLayout eventsCloseClickzoneLayout;
    @BindView(R.id.control_layout)
    LinearLayout controlLayout;

    @BindView(R.id.map_navigation_button)
    ImageView mapNavigationButton;
    @BindView(R.id.object_details_navigation_button)
    ImageView objectDetailsNavigationButton;
    @BindView(R.id.history_navigation_button)
    ImageView historyNavigationButton;
    @BindView(R.id.notifications_navigation_button)
    ImageView notificationsNavigationButton;

    /**
     * Last selected navigation entry; it starts at MAP and is overwritten by changeNavigationIcon.
     */
    protected NavigationItem mNavigationItem = NavigationItem.MAP;

    /**
     * Read when the activity object is constructed, so the application instance must already be
     * available at that point.
     */
    public MyPreferenceManager prefs = MainApplication.get().getPrefManager();

    @BindView(R.id.recyclerView_device_senors)
    protected RecyclerView rvDeviceSensors;

    /**
     * Gate used by showDeviceDetailsViews; returning false keeps the sensor list hidden even when
     * it has items.
     */
    public abstract boolean shouldShownDeviceSensors();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife.bind looks the annotated ids
        // up in the activity's window; subclasses that call super.onCreate have bound fields
        // afterwards.
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);
    }

    /**
     * Hides the sensor list together with the panel, so the list is never left visible on its own.
     */
    public void hideDeviceDetailsViews() {
        rvDeviceSensors.setVisibility(View.GONE);
        slidingNavigation.setVisibility(View.GONE);
        closeSlidingNavLayout.setVisibility(View.GONE);
        eventsCloseClickzoneLayout.setVisibility(View.GONE);
    }

    public void showDeviceDetailsViews() {
        // Requires an adapter on rvDeviceSensors. An empty adapter leaves the list in whatever
        // visibility it had, which after hideDeviceDetailsViews is GONE.
        if (rvDeviceSensors.getAdapter().getItemCount() > 0 && shouldShownDeviceSensors()) {
            rvDeviceSensors.setVisibility(View.VISIBLE);
        }
        slidingNavigation.setVisibility(View.VISIBLE);
        closeSlidingNavLayout.setVisibility(View.VISIBLE);
        eventsCloseClickzoneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the selection, then gives exactly one of the four buttons its active icon and the
     * other three their plain icon.
     */
    public void changeNavigationIcon(NavigationItem navigationItem) {
        mNavigationItem = navigationItem;
        switch (navigationItem) {
            case HISTORY:
                mapNavigationButton.setImageResource(R.drawable.sliding_out_map_icon);
                objectDetailsNavigationButton.setImageResource(R.drawable.sliding_out_object_details_icon);
                historyNavigationButton.setImageResource(R.drawable.sliding_out_history_active_icon);
                notificationsNavigationButton.setImageResource(R.drawable.sliding_out_notifications_icon);
                break;
            case NOTIFICATIONS:
                mapNavigationButton.setImageResource(R.drawable.sliding_out_map_icon);
                objectDetailsNavigationButton.setImageResource(R.drawable.sliding_out_object_details_icon);
                historyNavigationButton.setImageResource(R.drawable.sliding_out_history_icon);
                notificationsNavigationButton.setImageResource(R.drawable.sliding_out_notifications_active_icon);
                break;
            case OBJECT_DETAILS:
                mapNavigationButton.setImageResource(R.drawable.sliding_out_map_icon);
                objectDetailsNavigationButton.setImageResource(R.drawable.sliding_out_object_details_active_icon);
                historyNavigationButton.setImageResource(R.drawable.sliding_out_history_icon);
                notificationsNavigationButton.setImageResource(R.drawable.sliding_out_notifications_icon);
                break;
            // MAP falls here, so any value without its own case shows the map button as active. A
            // null argument throws at the switch, after mNavigationItem has already been set to
            // null.
            default:
                mapNavigationButton.setImageResource(R.drawable.sliding_out_map_active_icon);
                objectDetailsNavigationButton.setImageResource(R.drawable.sliding_out_object_details_icon);
                historyNavigationButton.setImageResource(R.drawable.sliding_out_history_icon);
                notificationsNavigationButton.setImageResource(R.drawable.sliding_out_notifications_icon);
        }
    }

    /**
     * Asynchronous: enqueue returns at once, and the callbacks run later on the main thread, which
     * is Retrofit's default on Android. Sends the stored API key, the current language and the
     * stored token; either stored value may be null if it was never set.
     */
    public void sendFCMTokenToServer() {
        API.get(getBaseContext()).refreshFCMToken(prefs.getAPIKey(), LanguageHelper.getLanguage(this),
                prefs.getFCMToken())
                .enqueue(new Callback<RefreshFCMTokenResult>() {
                    @Override
                    public void onResponse(@NonNull Call<RefreshFCMTokenResult> call, @NonNull Response<RefreshFCMTokenResult> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful()) {
                            RefreshFCMTokenResult result = response.body();
                            if (result != null) {
                                Log.d(TAG, "Refresh token success:" + result);
                                // Only a successful response with a non-null body writes the flag;
                                // error codes and empty bodies are just logged.
                                prefs.setIsFCMTokenRefreshed(false);
                            } else {
                                Log.d(TAG, "onResponse: result=null");
                            }
                        } else {
                            Log.e(TAG, "Refresh token fail: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<RefreshFCMTokenResult> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: ");
                        // Transport failures, unlike HTTP error codes, are reported to the user
                        // with a short toast.
                        Toast.makeText(MapActivityHelper.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns null when the resource cannot be loaded. Requires a drawable with positive intrinsic
     * width and height, since createBitmap rejects zero or negative sizes. Example: a 24 by 24 dp
     * vector on a density-3 screen yields a 72 by 72 pixel ARGB bitmap.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int resourceId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if (drawable == null) {
            return null;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // Mutating gives this drawable its own state, so the tint does not change other users of
        // the same resource.
        wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas size equals the intrinsic size, so this repeats the earlier bounds and the
        // image fills the whole bitmap.
        wrappedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        wrappedDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Selection states for the sliding navigation; changeNavigationIcon has its own case for each
     * state except MAP, which the default branch handles.
     */
    public enum NavigationItem {
        MAP,
        OBJECT_DETAILS,
        HISTORY,
        NOTIFICATIONS
    }
}
