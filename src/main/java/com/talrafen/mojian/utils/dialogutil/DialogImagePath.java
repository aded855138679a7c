/*
 * Shows a dialog naming the Images folder under external storage as the place a picture was saved.
 * Its button dismisses the dialog and then calls the OnClick given to setOnClick, which must be
 * set before the tap.
 */
package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.talrafen.mojian.R;

/**
 * Tells the folder a saved picture went to; its button runs the callback.
 */
public class DialogImagePath {
    private final Activity activity;
    private OnClick onClick;

    public DialogImagePath(Activity activity) {
        this.activity = activity;
    }

    public void showWarn() {
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_image_path_lay, null);
        TextView pathTv = view.findViewById(R.id.image_path_tv);
        // The path comes from the external storage root at show time; it is only displayed and
        // nothing on disk is checked.
        pathTv.setText("图片已保存至 " + Environment.getExternalStorageDirectory().getPath() + "/Images/");
        view.findViewById(R.id.image_path_btn).setOnClickListener(v -> {
            dialog.dismiss();
            onClick.onClick();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void onClick();
    }
}
