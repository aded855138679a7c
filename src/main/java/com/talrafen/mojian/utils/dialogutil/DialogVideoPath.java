/*
 * Shows a plain alert naming the Movies folder under external storage, read at show time, with one
 * button that only closes it.
 */
package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

/**
 * Tells the folder a saved video went to.
 */
public class DialogVideoPath {
    private Activity activity;

    public DialogVideoPath(Activity activity) {
        this.activity = activity;
    }

    public void showWarn() {
        new AlertDialog.Builder(activity)
                .setMessage("视频已保存至 " + Environment.getExternalStorageDirectory().getPath() + "/Movies/")
                .setPositiveButton("知道了", null)
                .show();
    }
}
