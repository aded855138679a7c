/*
 * Shows a spinner dialog that a touch outside does not close, and dismisses it on request. Only
 * the dialog from the latest showLoading call is kept.
 */
package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;

import com.talrafen.mojian.R;

/**
 * A spinner shown while a request or a save runs.
 */
public class DialogLoading {
    private final Activity activity;
    private Dialog dialog;

    public DialogLoading(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        dialog = new Dialog(activity, R.style.MyDialog_progress);
        dialog.setContentView(R.layout.dialog_loading_lay);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if showLoading has not been called yet or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
