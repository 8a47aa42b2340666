/*
 * Application subclass that exposes itself through a static accessor and builds the shared
 * preference manager on demand. It also holds process-wide flags for map visibility, device
 * refresh and API regeneration. The static instance is set in onCreate, so get() returns null
 * before that runs. The flags live only in memory and reset when the process restarts.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = "MainApplication";
    private static boolean sMapActivityVisible;
    private MyPreferenceManager pref;

    public static boolean sDevicesRefreshNeeded = false;
    public static boolean sApiRegenerationNeeded = false;

    private static MainApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        MultiDex.install(this);
    }

    /**
     * Built on the first request and reused by later callers, including the Firebase services.
     */
    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }

    public static synchronized MainApplication get() {
        return mInstance;
    }

    public static boolean isApiRegenerationNeeded() {
        return sApiRegenerationNeeded;
    }

    public static void setApiRegenerationNeeded(boolean apiRegenerationNeeded) {
        sApiRegenerationNeeded = apiRegenerationNeeded;
    }

    public static boolean isMapActivityVisible() {
        return sMapActivityVisible;
    }

    /**
     * Sets the flag to true; MapActivityPaused sets it back to false, and isMapActivityVisible
     * reads it.
     */
    public static void MapActivityResumed() {
        sMapActivityVisible = true;
    }

    public static void MapActivityPaused() {
        sMapActivityVisible = false;
    }

    /**
     * Stores each value only when it is not "-" and differs from what is stored. For example,
     * ("es", "-") updates the language and keeps the country. The context argument is not read;
     * the application itself is used. Both arguments must be non-null.
     */
    public void onLanguageChanged(Context context, String language, String country) {
        if (!language.equals("-") &&!language.equals(LanguageHelper.getUserLanguage(this))) {
            // Change language
            LanguageHelper.storeUserLanguage(this, language);
        }
        if (!country.equals("-") && !country.equals(LanguageHelper.getUserCountry(this))) {
            LanguageHelper.storeUserCountry(this, country);
        }
    }

    public static boolean isDevicesRefreshNeeded() {
        return sDevicesRefreshNeeded;
    }

    public static void setDevicesRefreshNeeded(boolean devicesRefreshNeeded) {
        sDevicesRefreshNeeded = devicesRefreshNeeded;
    }
}
