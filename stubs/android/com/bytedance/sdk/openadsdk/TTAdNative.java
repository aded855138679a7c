// Stand-in for the Pangle ad SDK's ad loader: makes blank ads on the device, no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * Delivers a blank splash ad on the main thread. It is made on the spot, so the timeout is
     * never reached.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context, slot));
            }
        });
    }

    /**
     * Delivers a blank reward video ad on the main thread. An ad plays over a screen, so the load
     * fails when the loader was not made for a screen that is still open.
     */
    public void loadRewardVideoAd(AdSlot slot, final TTRewardVideoAd.RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                } else {
                    listener.onError(40000, "no open screen to show the ad on");
                }
            }
        });
    }
}
