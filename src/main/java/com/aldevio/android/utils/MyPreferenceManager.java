/*
 * Typed getters and setters over one private SharedPreferences file. Each setter writes a single
 * key through the shared editor and commits synchronously, so the value is on disk before the call
 * returns. Each getter supplies its own default for a missing key. clear wipes every stored value
 * at once, after which all getters return their defaults.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferenceManager {
    /**
     * Every key below lives in this one file; renaming the file or any key makes previously saved
     * values unreadable under the new name.
     */
    private static final String PREF_NAME = "preferences";

    private static final String KEY_ENABLE_CLUSTERING = "enable_clustering";
    private static final String KEY_ENABLE_AUTO_ZOOM = "enable_auto_zoom";
    private static final String KEY_SHOW_TAILS = "show_tails";
    private static final String KEY_SHOW_GEOFENCES = "show_geofences";
    private static final String KEY_SHOW_MY_LOCATION = "show_my_location";
    private static final String KEY_SHOW_SENSORS = "show_sensors";
    private static final String KEY_REMEMBER_ME = "remember_me";
    public static final String NOTIFICATION_BADGE = "notificationBadge";
    private static final String KEY_SELECTED_DEVICE_ID = "selected_device_id";
    private static final String KEY_UNIT_DISTANCE = "unit_of_distance";
    private static final String KEY_UNIT_CAPACITY = "unit_of_capacity";
    private static final String KEY_UNIT_ALTITUDE = "unit_of_altitude";
    private static final String KEY_UNIT_SPEED = "unit_of_speed";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_TOkEN_IS_REFRESHED = "fcm_token_is_refreshed";
    private static final String KEY_NOTIFICATIONS_COUNT = "notifications_count";

    /**
     * One editor is created once and reused by every setter, so pending edits are shared; each
     * setter commits right after its put.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private String TAG = getClass().getSimpleName();

    /**
     * Opens the file in private mode, so only this app can read it.
     */
    public MyPreferenceManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setClusteringEnabled(boolean mode) {
        editor.putBoolean(KEY_ENABLE_CLUSTERING, mode);
        editor.commit();
    }

    public boolean isClusteringEnabled() {
        // Defaults: clustering and my-location are off; auto zoom, tails, geofences, sensors and
        // remember-me are on.
        return pref.getBoolean(KEY_ENABLE_CLUSTERING, false);
    }

    public void setAutoZoomEnabled(boolean mode) {
        editor.putBoolean(KEY_ENABLE_AUTO_ZOOM, mode);
        editor.commit();
    }

    public boolean isAutoZoomEnabled() {
        return pref.getBoolean(KEY_ENABLE_AUTO_ZOOM, true);
    }

    public void setShowTailsEnabled(boolean mode) {
        editor.putBoolean(KEY_SHOW_TAILS, mode);
        editor.commit();
    }

    public boolean isShowTailsEnabled() {
        return pref.getBoolean(KEY_SHOW_TAILS, true);
    }

    public void setShowGeofencesEnabled(boolean mode) {
        editor.putBoolean(KEY_SHOW_GEOFENCES, mode);
        editor.commit();
    }

    public boolean isShowGeofencesEnabled() {
        return pref.getBoolean(KEY_SHOW_GEOFENCES, true);
    }

    public void setShowMyLocationEnabled(boolean mode) {
        editor.putBoolean(KEY_SHOW_MY_LOCATION, mode);
        editor.commit();
    }

    public boolean isShowMyLocationEnabled() {
        return pref.getBoolean(KEY_SHOW_MY_LOCATION, false);
    }

    public void setShowSensorsEnabled(boolean mode) {
        editor.putBoolean(KEY_SHOW_SENSORS, mode);
        editor.commit();
    }

    public boolean isShowSensorsEnabled() {
        return pref.getBoolean(KEY_SHOW_SENSORS, true);
    }

    public void setRememberMeEnabled(boolean mode) {
        editor.putBoolean(KEY_REMEMBER_ME, mode);
        editor.commit();
    }

    public boolean isRememberMeEnabled() {
        return pref.getBoolean(KEY_REMEMBER_ME, true);
    }

    public void setSelectedDeviceID(int deviceID) {
        editor.putInt(KEY_SELECTED_DEVICE_ID, deviceID);
        editor.commit();
    }

    public int getSelectedDeviceID() {
        // -1 means no device has been chosen.
        return pref.getInt(KEY_SELECTED_DEVICE_ID, -1);
    }

    public void setUnitOfDistance(String unit) {
        editor.putString(KEY_UNIT_DISTANCE, unit);
        editor.commit();
    }

    public String getUnitOfDistance() {
        // The unit defaults are m, lt, mt and kph; stored strings are returned exactly as given,
        // with no checking.
        return pref.getString(KEY_UNIT_DISTANCE, "m");
    }

    public void setUnitOfCapacity(String unit) {
        editor.putString(KEY_UNIT_CAPACITY, unit);
        editor.commit();
    }

    public String getUnitOfCapacity() {
        return pref.getString(KEY_UNIT_CAPACITY, "lt");
    }

    public void setUnitOfAltitude(String unit) {
        editor.putString(KEY_UNIT_ALTITUDE, unit);
        editor.commit();
    }

    public String getUnitOfAltitude() {
        return pref.getString(KEY_UNIT_ALTITUDE, "mt");
    }

    public void setUnitOfSpeed(String unit) {
        editor.putString(KEY_UNIT_SPEED, unit);
        editor.commit();
    }

    public String getUnitOfSpeed() {
        return pref.getString(KEY_UNIT_SPEED, "kph");
    }

    public void setAPIKey(String apiKey) {
        editor.putString(KEY_API_KEY, apiKey);
        editor.commit();
    }

    public String getAPIKey() {
        // Null until a key has been saved, and null again after clear.
        return pref.getString(KEY_API_KEY, null);
    }

    public void setIsFCMTokenRefreshed(boolean mode) {
        // MapActivityHelper writes false here after a successful token upload.
        editor.putBoolean(KEY_FCM_TOkEN_IS_REFRESHED, mode);
        editor.commit();
    }

    public boolean getIsFCMTokenRefreshed() {
        // A missing key reads as false.
        return pref.getBoolean(KEY_FCM_TOkEN_IS_REFRESHED, false);
    }

    public void setFCMToken(String value) {
        editor.putString(KEY_FCM_TOKEN, value);
        editor.commit();
    }

    public String getFCMToken() {
        return pref.getString(KEY_FCM_TOKEN, null);
    }


    /**
     * Stored under KEY_NOTIFICATIONS_COUNT, not under the public NOTIFICATION_BADGE name.
     */
    public void setKeyNotificationsCount(int notificationBadgeCount) {
        editor.putInt(KEY_NOTIFICATIONS_COUNT, notificationBadgeCount);
        editor.commit();
    }

    public int getKeyNotificationsCount() {
        // Zero when nothing has been stored.
        return pref.getInt(KEY_NOTIFICATIONS_COUNT, 0);
    }

    public void clear() {
        // Removes every key in the file, including the API key and token, not just the keys named
        // in this class.
        editor.clear();
        editor.commit();
    }
}
