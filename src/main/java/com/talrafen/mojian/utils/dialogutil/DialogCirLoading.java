package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;

/**
 * The same spinner as DialogLoading, under the name ConfirmImageActivity uses.
 */
public class DialogCirLoading extends DialogLoading {

    public DialogCirLoading(Activity activity) {
        super(activity);
    }
}
