// Stand-in for the Pangle ad SDK's splash ad: a blank view with a skip countdown, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    public static final int COUNTDOWN_SECONDS = 3;
    private final Context context;
    private final AdSlot slot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout view;
    private TextView skipView;
    private AdInteractionListener listener;
    private int secondsLeft = COUNTDOWN_SECONDS;
    private boolean closed;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /**
     * A blank view of the slot's size with a "跳过 N" countdown in its corner. Shown once made;
     * tapping the countdown skips, and its end reports time-over.
     */
    public View getSplashView() {
        if (view == null) {
            view = new FrameLayout(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight()));
            view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, getInteractionType());
                    }
                }
            });
            skipView = new TextView(context);
            skipView.setTextColor(Color.BLACK);
            skipView.setPadding(24, 12, 24, 12);
            skipView.setText("跳过 " + secondsLeft);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(false);
                }
            });
            view.addView(skipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, getInteractionType());
                    }
                }
            });
            handler.postDelayed(tick, 1000);
        }
        return view;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                close(true);
            } else {
                skipView.setText("跳过 " + secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void close(boolean timeOver) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (listener == null) {
            return;
        }
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A blank ad opens nothing when clicked.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_NONE;
    }

    /**
     * A blank ad downloads nothing, so the listener is never called.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
