/*
 * Shows short toasts through the application context that init stores. A call from a worker thread
 * posts itself to the main looper and runs again there, so the toast is always built on the main
 * thread.
 */
package com.talrafen.mojian.utils.baseutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts from any thread: calls from a worker thread are posted to the main thread.
 */
public class ToastHelper {
    /**
     * Set by init; before that it is null, so init must run before the first toast.
     */
    private static Context context;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void showToast(String text) {
        show(text, false);
    }

    public static void showCenterToast(String text) {
        show(text, true);
    }

    private static void show(final String text, final boolean center) {
        // On the main thread this check passes, so the posted call recurses only once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(text, center);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
