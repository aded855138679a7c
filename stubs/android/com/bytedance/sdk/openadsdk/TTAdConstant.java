// Stand-in for the Pangle ad SDK's constants: the ad interaction types.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_NONE = 0;
    public static final int INTERACTION_TYPE_DOWNLOAD = 1;
}
