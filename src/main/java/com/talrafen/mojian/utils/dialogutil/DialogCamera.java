/*
 * Builds and shows a dialog with album, camera and cancel choices. The album and camera choices
 * dismiss the dialog and then call onChose or onPaiz on the OnClick given to setOnClick, so
 * setOnClick must come before a choice is tapped.
 */
package com.talrafen.mojian.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.talrafen.mojian.R;

/**
 * Asks where the picture comes from: the album or the camera.
 */
public class DialogCamera {
    private final Activity activity;
    private OnClick onClick;

    public DialogCamera(Activity activity) {
        this.activity = activity;
    }

    public void showCameraDialog() {
        // Each call makes a new dialog and inflates its own layout.
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_camera_lay, null);
        view.findViewById(R.id.camera_album_tv).setOnClickListener(v -> {
            dialog.dismiss();
            onClick.onChose();
        });
        view.findViewById(R.id.camera_photo_tv).setOnClickListener(v -> {
            dialog.dismiss();
            onClick.onPaiz();
        });
        // Cancel only dismisses the dialog and calls nothing.
        view.findViewById(R.id.camera_cancel_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void onChose();

        void onPaiz();
    }
}
