package com.talrafen.mojian.utils.adutil;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;

/**
 * Initialises the ad SDK and records the outcome in SharePManager's IS_INIT_SDK, which the ad
 * screens check before they ask for an ad.
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                SharePManager.setIS_INIT_SDK(true);
            }

            @Override
            public void fail(int code, String message) {
                SharePManager.setIS_INIT_SDK(false);
                LogUtil.log("广告初始化失败" + code + message);
            }
        });
    }
}
