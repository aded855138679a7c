package com.talrafen.mojian.utils.baseutils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers for activation and login. Where the platform refuses an id (missing
 * permission, or a recent Android that no longer hands it out), the value is "".
 */
public class UUIDUtils {
    /**
     * What Android 6 and later report instead of the real Wi-Fi MAC address.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getMac(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null || HIDDEN_MAC.equals(mac) ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StringUtil.toVoidNull(id);
    }

    /**
     * @param slot the SIM slot, 0 or 1
     */
    public static String getIMEI(Activity activity, int slot) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = manager.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = manager.getDeviceId(slot);
            } else {
                imei = slot == 0 ? manager.getDeviceId() : null;
            }
            return StringUtil.toVoidNull(imei);
        } catch (SecurityException e) {
            return "";
        }
    }
}
