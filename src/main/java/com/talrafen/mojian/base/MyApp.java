/*
 * The application entry point; it sets up shared libraries and global state once per process.
 * onCreate stores static references to itself, starts the OAID lookup, preloads EasyPhotos,
 * initialises ToastHelper and the "mojian" SharePManager store, and installs CrashHandler last.
 * Crashes before that last step therefore go to the default handler. The OAID and its support flag
 * are static and are filled in from MiitHelper callbacks.
 */
package com.talrafen.mojian.base;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.huantansheng.easyphotos.EasyPhotos;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;

public class MyApp extends MultiDexApplication {
    private static Context mContext;
    private static MyApp myApp;
    /**
     * Null until the MiitHelper callback delivers an ID.
     */
    private static String oaid;
    /**
     * False until MiitHelper's OnSupport callback or a failure code sets it.
     */
    private static boolean isSupportOaid;

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        MyApp.oaid = oaid;
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupportOaid) {
        MyApp.isSupportOaid = isSupportOaid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        myApp = this;
        // The try keeps an exception from the identifier SDK from stopping the rest of onCreate.
        try {
            JLibrary.InitEntry(this);
            getOAID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EasyPhotos.preLoad(this);
        ToastHelper.init(this);
        SharePManager.init(this, "mojian");
        CrashHandler.getInstance().init(this);
    }

    /**
     * 获取 OAID
     */
    private void getOAID() {
        // The callback stores the OAID both through SharePManager and in the static field.
        MiitHelper.AppIdsUpdater appIdsUpdater = ids -> {
            SharePManager.setUSER_OAID(ids);
            setOaid(ids);
        };
        // InitSdk is called directly here, so its return code is not checked; unlike in
        // getDeviceIds, no failure code clears the support flag.
        MdidSdkHelper.InitSdk(getApplicationContext(), true, new MiitHelper(appIdsUpdater));
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    public static MyApp getMyApp() {
        return myApp;
    }
}
