// Stand-in for the Pangle ad SDK's ad manager: hands out loaders of blank local ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Blank local ads read no device state, so there is nothing to ask for.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
