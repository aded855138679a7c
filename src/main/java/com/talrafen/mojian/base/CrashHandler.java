/*
 * Catches any exception that no thread handles, records it, then lets the platform finish the
 * crash. init must run first: it saves the previous default handler, installs this singleton in
 * its place and keeps the application context that dumpPhoneInfo needs to read package info. On a
 * crash, uncaughtException closes the app's activities through AppManager and writes a report to
 * external storage. It then hands the exception to the saved handler or, if none was saved, kills
 * the process. Each report overwrites one fixed file under CrashLog/log.
 */
package com.talrafen.mojian.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.talrafen.mojian.utils.baseutils.AppManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //CrashHandler实例
    private static CrashHandler sInstance = new CrashHandler();
    //程序的Context对象
    private Context mContext;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private static final String TAG = "CrashHandler";
    private static final String FILE_NAME = "crash_mojian";
    //log文件的后缀名
    private static final String FILE_NAME_SUFFIX = ".txt";
    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/CrashLog/log/";
    private static final boolean DEBUG = true;


    public static CrashHandler getInstance()
    {
        return sInstance;
    }


    public void init(Context ctx)
    {
        // The previous handler must be read before the next line replaces it, or this handler
        // would end up chaining to itself.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept instead of ctx, so a passed Activity is not held by this
        // long-lived singleton.
        mContext = ctx.getApplicationContext();
    }


    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        try {
            AppManager.getInstance().finishAllActivity();

            //导出异常到SD卡
            dumpExceptionToSDCard(ex);
            uploadExceptionToServer(ex);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        ex.printStackTrace();
        // With no saved handler, the process is killed directly so the crashed app does not keep
        // running.
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(t, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 导出异常到SD卡
     *
     * @param ex
     * @throws PackageManager.NameNotFoundException
     */
    private void dumpExceptionToSDCard(Throwable ex) throws PackageManager.NameNotFoundException
    {
        //如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File dir = new File(PATH);
        //目录不存在则创建
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //时间戳
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The FileWriter opens without append, so each crash replaces the previous report. The
        // layout is a timestamp line, the device lines, a blank line, then the stack trace.
        File file = new File(PATH + FILE_NAME + FILE_NAME_SUFFIX);

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);

            //导出手机信息
            dumpPhoneInfo(pw);
            pw.println();

            ex.printStackTrace(pw);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出手机信息，包括手机厂商、型号、SDK版本
     *
     * @param pw
     * @throws PackageManager.NameNotFoundException
     */
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException
    {
        PackageManager pm = mContext.getPackageManager();
        // getPackageInfo throws NameNotFoundException if the package is not found; it propagates
        // out through dumpExceptionToSDCard to uncaughtException.
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        //PackageInfo.versionName
        pw.print("App version:");
        pw.print(pi.versionName);
        pw.print("-");
        //PackageInfo.versionCode
        pw.println(pi.versionCode);
        //SDK version
        pw.print("OS Version:");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        //Vendor
        pw.print("Vendor:");
        pw.print(Build.MANUFACTURER);
        //Model 产品型号
        pw.print("Model:");
        pw.print(Build.MODEL);
        //CPU ABI
        pw.print("CPU ABI:");
        pw.print(Build.CPU_ABI);
    }

    private void uploadExceptionToServer(Throwable ex)
    {

    }

}
