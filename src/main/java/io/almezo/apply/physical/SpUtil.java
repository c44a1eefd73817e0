/*
 * Static helpers that get and put strings in one private preferences file named "QM", so every
 * caller shares the same keys.
 */
package io.almezo.apply.physical;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string values in the app's "QM" SharedPreferences.
 */
public class SpUtil {

    private static final String NAME = "QM";

    /**
     * Only static members, so instances are never needed.
     */
    private SpUtil() {
    }

    public static String get(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but a get right after already sees the new
        // value.
        sp.edit().putString(key, value).apply();
    }
}
