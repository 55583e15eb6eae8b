/*
 * Wraps the default SharedPreferences for string values only. Screens read and write their
 * session, plan and setting keys through these two calls, so they all share one store. The keys
 * include accept, otpId, expireDate, dontShow and servername.
 */
package com.android.jrsworld;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * String values kept in the default shared preferences, the same store the home screens read
 * expireDate, currentDate and the server choice from.
 */
public class Prefs {

    /**
     * Returns the stored value, or "" when nothing was stored, so callers may call isEmpty or trim
     * on it.
     */
    public static String getPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * The value comes before the key. apply() writes in the background, but the next reader
     * already sees the value.
     */
    public static void savePref(Context context, String value, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
