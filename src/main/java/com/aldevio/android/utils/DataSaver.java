/*
 * Stores objects as JSON strings in a private SharedPreferences file and reads them back with
 * Gson. getInstance keeps one shared instance, though the constructor is public. Each save goes
 * through one cached editor and commits synchronously. Loads parse the string stored under the
 * key; a missing key is read as an empty string, which Gson turns into null.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

// Encompasses SharedPreferences saving and loading of objects stored as JSON under a key
public class DataSaver {
    private static DataSaver instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static final String PREFERENCES_NAME = "savedata";

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored.
     */
    public static DataSaver getInstance(Context ctx) {
        if (instance == null) {
            instance = new DataSaver(ctx);
        }
        return instance;
    }

    public DataSaver(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void save(String key, Object object) {
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(object));
        // commit() returns only after the write reaches disk, unlike apply().
        editor.commit();
    }

    public Object load(String key) {
        Gson gson = new Gson();
        // Object.class yields Gson's generic form (maps, lists, doubles, strings); use the Type
        // overload to get a specific class back.
        return gson.fromJson(prefs.getString(key, ""), Object.class);
    }

    public Object load(String key, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(prefs.getString(key, ""), type);
    }

    public String getPreferencesName() {
        return PREFERENCES_NAME;
    }
}
