// Stand-in for the Pangle ad SDK's reward video ad: a blank full-screen ad that plays to its end and closes, no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class TTRewardVideoAd {
    /**
     * How long the blank ad plays.
     */
    public static final int PLAY_MILLIS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onAdClose();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Covers the activity with a blank ad that can't be skipped; after PLAY_MILLIS it reports
     * completion, closes and reports the close.
     */
    public void showRewardVideoAd(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        listener.onAdShow();
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(PLAY_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoComplete();
                        dialog.dismiss();
                        listener.onAdClose();
                    }
                });
            }
        }.start();
    }
}
