package com.talrafen.mojian.utils.baseutils;

import android.util.Log;

public class LogUtil {
    /**
     * Debug switch: logging is written only while it is true. Nothing in the app turns it on.
     */
    public static boolean isOpen = false;

    public static void log(String message) {
        if (isOpen) {
            Log.d("mojian", message);
        }
    }
}
