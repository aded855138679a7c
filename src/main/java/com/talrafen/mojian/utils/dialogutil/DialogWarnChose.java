/*
 * Shows a dialog with fixed tips for an ID photo. Its button dismisses the dialog and then calls
 * the OnClick given to setOnClick, which must be set before the tap.
 */
package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.mojian.R;

/**
 * Tips on the photo to choose for an ID photo; its button runs the callback.
 */
public class DialogWarnChose {
    private final Activity activity;
    private OnClick onClick;

    public DialogWarnChose(Activity activity) {
        this.activity = activity;
    }

    public void showWarn() {
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_warn_chose_lay, null);
        TextView tipsTv = view.findViewById(R.id.warn_chose_tv);
        // Replaces any text the layout gives this view.
        tipsTv.setText("请选择正面、免冠、光线均匀的半身照，背景尽量干净，露出眉毛和耳朵。");
        view.findViewById(R.id.warn_chose_btn).setOnClickListener(v -> {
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
