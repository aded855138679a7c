// Stand-in for the Pangle ad SDK's load type: what an ad request is for.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
