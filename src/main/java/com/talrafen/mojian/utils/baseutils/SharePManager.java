/*
 * Static wrapper over one preferences file that init opens. Every getter and setter goes through
 * that single static field, so init must run before any other call, or the call throws
 * NullPointerException. A key that was never written reads as "" for strings, 0 for ints and false
 * for booleans.
 */
package com.talrafen.mojian.utils.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and cached user, device and WeChat values, in one preferences file.
 */
public class SharePManager {
    /**
     * Null until init; shared by every accessor below.
     */
    private static SharedPreferences preferences;

    public static void init(Context context, String fileName) {
        // Uses the application context, so this static field never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A stored "" and a missing key look the same to callers.
     */
    private static String getString(String key) {
        return preferences.getString(key, "");
    }

    private static void putString(String key, String value) {
        // apply reports no failure; the value is in memory at once and reaches disk later.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Each key string is what identifies values already saved on the device, so changing a
     * spelling, even the odd ones such as "CACHED_WX_OPPENID", makes the old value read as the
     * default.
     */
    public static String getCachedUserid() {
        return getString("CACHED_USERID");
    }

    public static void setCachedUserid(String userid) {
        putString("CACHED_USERID", userid);
    }

    /**
     * Reads 0 when no VIP value has ever been stored.
     */
    public static int getCachedVip() {
        return preferences.getInt("CACHED_VIP", 0);
    }

    public static void setCachedVip(int vip) {
        // Stored as an int, so it must be read back with getInt. Reading it as a string would
        // throw ClassCastException.
        preferences.edit().putInt("CACHED_VIP", vip).apply();
    }

    public static String getCACHED_VIP_END() {
        return getString("CACHED_VIP_END");
    }

    public static void setCACHED_VIP_END(String end) {
        putString("CACHED_VIP_END", end);
    }

    public static void setCACHED_VIP_TYPE(int type) {
        preferences.edit().putInt("CACHED_VIP_TYPE", type).apply();
    }

    /**
     * Stays false until the ad SDK init callback reports success. Because this is stored, a value
     * from an earlier launch holds until this launch's callback overwrites it.
     */
    public static boolean getIS_INIT_SDK() {
        return preferences.getBoolean("IS_INIT_SDK", false);
    }

    public static void setIS_INIT_SDK(boolean init) {
        preferences.edit().putBoolean("IS_INIT_SDK", init).apply();
    }

    public static boolean getIS_READ_XIEYI() {
        return preferences.getBoolean("IS_READ_XIEYI", false);
    }

    /**
     * Kept across launches until it is written again.
     */
    public static void setIS_READ_XIEYI(boolean read) {
        preferences.edit().putBoolean("IS_READ_XIEYI", read).apply();
    }

    public static String getUSER_OAID() {
        return getString("USER_OAID");
    }

    public static void setUSER_OAID(String oaid) {
        putString("USER_OAID", oaid);
    }

    public static String getUSER_ANDROID() {
        return getString("USER_ANDROID");
    }

    public static void setUSER_ANDROID(String androidId) {
        putString("USER_ANDROID", androidId);
    }

    public static String getUSER_MODEL() {
        return getString("USER_MODEL");
    }

    public static void setUSER_MODEL(String model) {
        putString("USER_MODEL", model);
    }

    public static String getUSER_MAC() {
        return getString("USER_MAC");
    }

    public static void setUSER_MAC(String mac) {
        putString("USER_MAC", mac);
    }

    public static String getUSER_IMEI() {
        return getString("USER_IMEI");
    }

    public static void setUSER_IMEI(String imei) {
        putString("USER_IMEI", imei);
    }

    public static String getUSER_IMEI1() {
        return getString("USER_IMEI1");
    }

    public static void setUSER_IMEI1(String imei) {
        putString("USER_IMEI1", imei);
    }

    public static void setCachedDeviceID(String deviceId) {
        putString("CACHED_DEVICE_ID", deviceId);
    }

    public static String getCACHED_WX_UNIONID() {
        return getString("CACHED_WX_UNIONID");
    }

    public static void setCACHED_WX_UNIONID(String unionid) {
        putString("CACHED_WX_UNIONID", unionid);
    }

    public static String getCACHED_WX_OPPENID() {
        return getString("CACHED_WX_OPPENID");
    }

    public static void setCACHED_WX_OPPENID(String openid) {
        putString("CACHED_WX_OPPENID", openid);
    }

    public static String getCachedUserHead() {
        return getString("CACHED_USER_HEAD");
    }

    public static void setCachedUserHead(String head) {
        putString("CACHED_USER_HEAD", head);
    }

    public static String getCachedUsername() {
        return getString("CACHED_USERNAME");
    }

    public static void setCachedUsername(String name) {
        putString("CACHED_USERNAME", name);
    }

    /**
     * The WeChat profile as JSON (nickname, headimgurl, openid, unionid).
     */
    public static String getCACHED_WX_INFO() {
        // Returned as raw text, with no JSON parsing here, and "" when never stored.
        return getString("CACHED_WX_INFO");
    }

    public static void setCACHED_WX_INFO(String info) {
        putString("CACHED_WX_INFO", info);
    }

    public static String getWX_APP_ID() {
        return getString("WX_APP_ID");
    }

    public static void setWX_APP_ID(String appId) {
        putString("WX_APP_ID", appId);
    }

    public static String getWX_SHANGHU_ID() {
        return getString("WX_SHANGHU_ID");
    }

    public static void setWX_SHANGHU_ID(String mchid) {
        putString("WX_SHANGHU_ID", mchid);
    }

    public static String getWX_ZHIFU_KEY() {
        return getString("WX_ZHIFU_KEY");
    }

    public static void setWX_ZHIFU_KEY(String key) {
        putString("WX_ZHIFU_KEY", key);
    }
}
