/*
 * Reads and writes strings in a private SharedPreferences file named by the caller, so each
 * distinct file argument is a separate store.
 */
package com.talrafen.mojian.utils.baseutils;

import android.content.Context;

/**
 * 按文件名和键存取字符串的 SharedPreferences
 */
public class CacheShare {

    public static String getValue(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putValue(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk later, so a getValue right after this
        // already sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
