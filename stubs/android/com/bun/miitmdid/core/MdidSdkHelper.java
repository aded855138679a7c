// Stand-in for the MSA OAID SDK's helper: answers that this device does not support OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    /**
     * The answer for a device without OAID support, one of the failure codes MiitHelper checks.
     * The listener is never called, as no identifier will come.
     */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
