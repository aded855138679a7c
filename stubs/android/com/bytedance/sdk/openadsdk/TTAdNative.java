// Stand-in for the Pangle ad SDK's ad loader: makes blank ads on the device, no network.
package com.bytedance.sdk.openadsdk;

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
     * Delivers a blank reward video ad (see TTRewardVideoAd) for the screen this loader was made for.
     */
    public void loadRewardVideoAd(AdSlot slot, TTRewardVideoAd.RewardVideoAdListener listener) {
        TTRewardVideoAd.load(context, listener);
    }
}
