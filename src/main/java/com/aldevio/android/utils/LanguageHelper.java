/*
 * Keeps the user's chosen language and country in a private preferences file. From them it derives
 * locale strings, API language codes, flag icons and a localized Context. "-" means "not set"
 * throughout: stored values default to it, and derived strings return it when no language is
 * known. getLocale falls back to the device locale when nothing is stored. changeLang falls back
 * to pt_BR instead.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;

import com.velmenex.R;

import java.util.Locale;

public class LanguageHelper {

	private static final String TAG = "LanguageHelper";

    /**
     * Builds "lang_COUNTRY" from the first system locale; for example, en and US give "en_US". A
     * locale with no country gives just "en", and an empty language gives "-".
     */
    public static String getDeviceLocale() {

        //noinspection deprecation
        Locale locale =  ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        //noinspection deprecation
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if (language.equals("") || language.equals("-")) {
            return "-";
        } else if (country.equals("-") || country.equals("")) {
            return language;
        } else {
            return language + "_" + country;
        }
    }

    /**
     * The user's selection is split across these two keys in one file and joined again by
     * getUserSelectedLocale.
     */
    private static final String GENERAL_STORAGE = "GENERAL_STORAGE";
    private static final String KEY_USER_LANGUAGE = "KEY_USER_LANGUAGE";
    private static final String KEY_USER_COUNTRY = "KEY_USER_COUNTRY";

    public static void storeUserLanguage(Context context, String locale) {

        SharedPreferences sharedPreferences
                = context.getSharedPreferences(
                GENERAL_STORAGE, Context.MODE_PRIVATE
        );

        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        // apply() writes to disk in the background, but getUserLanguage sees the new value at
        // once.
        myEdit.putString(KEY_USER_LANGUAGE,locale).apply();
    }

    public static String getUserLanguage(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(GENERAL_STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_LANGUAGE,"-");
    }

    public static String getDeviceLanguage(Context context) {
        //noinspection deprecation - can be replaced with LocaleList but it requires API 24 or above
        Locale locale =  ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        // Returns only the language part of the device locale, or "-" when it is empty.
        if (locale.getLanguage().equals("")) {
            return "-";
        }
        return locale.getLanguage();
    }

    public static void storeUserCountry(Context context, String country) {

        SharedPreferences sharedPreferences
                = context.getSharedPreferences(
                GENERAL_STORAGE, Context.MODE_PRIVATE
        );

        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString(KEY_USER_COUNTRY, country).apply();
    }

    public static String getUserCountry(Context context){
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(
                GENERAL_STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_COUNTRY, "-");
    }

    /**
     * Returns -1 when no language is stored. Otherwise, for example, "es_MX" gives Mexico's flag.
     * Any locale without its own case, such as "en" or "fr_CA", gets the UK flag, just as "en_GB"
     * does.
     */
    public static int getCountryFlagResourceId(Context context){
        String userLocale = getUserSelectedLocale(context);

        if (userLocale.equals("-")) {
            return -1;
        }

        switch (userLocale) {
            case "az_AZ":
                return R.drawable.ic_flag_nation_azerbaijan;
            case "en_NZ":
                return R.drawable.ic_flag_nation_new_zealand;
            case "ar":
                return R.drawable.ic_flag_nations_arabic;
            case "de_AT":
                return R.drawable.ic_flag_nation_austria;
            case "pt_BR":
                return R.drawable.ic_flag_nation_brazil;
            case "es":
            case "es_ES":
                return R.drawable.ic_flag_nation_spain;
            case "en_US":
            case "es_US":
                return R.drawable.ic_flag_nation_united_states;
            case "es_DO":
                return R.drawable.ic_flag_nation_dominica;
            case "fr_FR":
                return R.drawable.ic_flag_nation_france;
            case "de":
            case "de_DE":
                return R.drawable.ic_flag_nation_germany;
            case "fa":
                return R.drawable.ic_flag_nation_iran;
            case "es_MX":
                return R.drawable.ic_flag_nation_mexico;
            case "pt":
            case "pt_PT":
                return R.drawable.ic_flag_nation_portugal;
            case "en_GB":
            default:
                return R.drawable.ic_flag_nation_united_kingdom;
        }
    }

    /**
     * Uses the same joining rule as getDeviceLocale, but on stored values; "pt" and "BR" give
     * "pt_BR". A language of "-" gives "-" even when a country is stored.
     */
    private static String getUserSelectedLocale(Context context){
        String language = getUserLanguage(context);
        String country = getUserCountry(context);

        if (language.equals("-")) {
            return "-";
        } else if (country.equals("-") || country.equals("")) {
            return language;
        } else {
            return  language + "_" + country;
        }
    }

    /**
     * For example, with nothing stored and a device set to fr_FR, the result is "fr_FR".
     */
    public static String getLocale(Context context) {
        String locale = getUserSelectedLocale(context);

        if (locale.equals("-")) {
            return getDeviceLocale();
        }

        return locale;
    }

    /**
     * A stored country of BR replaces the language with "br": pt with BR gives "br", and pt with
     * PT gives "pt". With nothing stored the result is "-".
     */
    public static String getLanguage(Context context){
        if (getUserCountry(context).equals("BR")) {
            return getUserCountry(context).toLowerCase();
        } else {
            return getUserLanguage(context);
        }
    }
    
    /**
     * Builds a Locale from the stored selection, applies it to the configuration, and returns a
     * Context that carries it. Locale.setDefault also changes the process-wide default locale,
     * which affects formatting everywhere in the process.
     */
    public static ContextWrapper changeLang(Context context) {

        Configuration config = context.getResources().getConfiguration();
        Locale locale;

        String userLocale = getUserSelectedLocale(context);

        if (!userLocale.equals("-")) {
            String language = getUserLanguage(context);
            String country = getUserCountry(context);

            // An empty or "-" country gives a locale with the language only.
            if (country.equals("-") || country.equals("")) {
                Log.d(TAG, "updateLanguage: new Locale(language)");
                locale = new Locale(language);

            } else {
                Log.d(TAG, "updateLanguage: new Locale(language, country)");
                locale = new Locale(language, country);
            }

        } else {
            Log.d(TAG, "changeLang: userLocale || deviceLocale == null");
            // default language is pt_BR
            locale = new Locale("pt", "BR");
        }

        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        // createConfigurationContext (API 17+) returns a new context and leaves the original
        // resources as they are; on older versions the resources are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return new ContextWrapper(context);
    }

}
