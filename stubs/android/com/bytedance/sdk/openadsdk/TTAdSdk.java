// Stand-in for the Pangle (穿山甲) ad SDK's entry point: initialises locally, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    /**
     * Blank local ads need nothing but a context to draw in, so init succeeds whenever there is one.
     */
    public static void init(Context context, InitCallback callback) {
        if (context == null) {
            callback.fail(-1, "no context");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
