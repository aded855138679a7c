/*
 * Shows a dialog offering either a reward video or membership. Each button dismisses the dialog
 * first and then calls onVideo or toVip on the OnClick given to setOnClick, so setOnClick must
 * come before a tap.
 */
package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.mojian.R;

/**
 * Offers a non-member the two ways on: watch a reward video or become a member.
 */
public class DialogWarnVideo {
    private final Activity activity;
    private OnClick onClick;

    public DialogWarnVideo(Activity activity) {
        this.activity = activity;
    }

    public void showWarn() {
        // Each call builds a fresh dialog and inflates its own layout.
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_warn_video_lay, null);
        TextView messageTv = view.findViewById(R.id.warn_video_tv);
        // Replaces any text the layout gives this view.
        messageTv.setText("看完一段视频即可使用一次，开通会员可不限次数使用。");
        view.findViewById(R.id.warn_video_btn).setOnClickListener(v -> {
            dialog.dismiss();
            onClick.onVideo();
        });
        view.findViewById(R.id.warn_vip_btn).setOnClickListener(v -> {
            dialog.dismiss();
            onClick.toVip();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void onVideo();

        void toVip();
    }
}
