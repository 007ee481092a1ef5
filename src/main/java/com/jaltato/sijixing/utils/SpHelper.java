/*
 * Wraps the single private SharedPreferences file: reads fall back to a default (0 for getInt
 * without one), and each put writes one key through its own editor.
 */
package com.jaltato.sijixing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. Every instance opens the same file, so one made by a dialog sees what
 * PhoneApplication's instance wrote.
 */
public class SpHelper {
    private static final String SP_NAME = "sijixing_sp";
    private final SharedPreferences sp;

    public SpHelper(Context context) {
        // The application context is used, so the helper keeps no passed-in activity alive.
        this.sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply saves asynchronously: a read right after sees the new value in memory, but a crash
        // before the disk write can lose it.
        sp.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
