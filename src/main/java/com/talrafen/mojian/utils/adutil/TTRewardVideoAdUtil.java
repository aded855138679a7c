package com.talrafen.mojian.utils.adutil;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.talrafen.mojian.utils.baseutils.LogUtil;

/**
 * Loads a reward video ad and shows it as soon as it has loaded, passing on to the screen's
 * IRewardVideoAd what the ad reports: show, completion and close, or an error when it won't load.
 */
public class TTRewardVideoAdUtil {
    private Activity activity;
    private TTAdNative adNative;
    private IRewardVideoAd callback;

    public TTRewardVideoAdUtil(Activity activity, TTAdNative adNative, IRewardVideoAd callback) {
        this.activity = activity;
        this.adNative = adNative;
        this.callback = callback;
    }

    /**
     * codeId is the ad unit; orientation is 1 for portrait, 2 for landscape.
     */
    public void loadAd(String codeId, int orientation) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).build();
        adNative.loadRewardVideoAd(adSlot, new TTRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.log("激励视频加载失败" + code + message);
                callback.onError();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callback.onShow();
                    }

                    @Override
                    public void onVideoComplete() {
                        callback.onAdComplete();
                    }

                    @Override
                    public void onAdClose() {
                        callback.onAdClose();
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }
}
