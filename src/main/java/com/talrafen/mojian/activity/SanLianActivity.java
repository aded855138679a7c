/*
 * Lets the user pick one photo and opens CropImageActivity with its path. When a started screen
 * returns result code 200 with a non-empty "data" extra, that value is the cropped image's path
 * and goes on to MakeLianActivity. A result code of 102 reopens the picker, so the pick, crop and
 * make steps can repeat without leaving this screen.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.GlideEngine;

import java.util.ArrayList;

/**
 * 三联图：picks one image, has CropImageActivity crop it, then MakeLianActivity split it into
 * three strips. When MakeLianActivity asks for another image (result 102) the picker opens again.
 */
public class SanLianActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both request codes only tag the calls; onActivityResult branches on resultCode alone, so a
     * result from either screen takes the same path.
     */
    private static final int REQUEST_CROP = 1;
    private static final int REQUEST_MAKE = 2;

    /**
     * Needed as the Intent context inside the anonymous SelectCallback, where `this` is the
     * callback and not the activity.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_san_lian);
        activity = this;
        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView chooseButton = findViewById(R.id.sanlian_choose_btn);
        backLay.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.sanlian_choose_btn:
                chooseImage();
                break;
            default:
                break;
        }
    }

    private void chooseImage() {
        // The picker is limited to one photo, so onResult reads index 0 only.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        Intent intent = new Intent(activity, CropImageActivity.class);
                        intent.putExtra("image_path", photos.get(0).path);
                        startActivityForResult(intent, REQUEST_CROP);
                    }

                    // Cancelling the picker leaves this screen as it was.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks that the cropped path is there before building the Intent. For example, a 200
        // result whose "data" is "/sdcard/a.jpg" opens MakeLianActivity with image_path
        // "/sdcard/a.jpg", but a 200 result with an empty or missing "data" does nothing.
        if (resultCode == 200 && data != null && !TextUtils.isEmpty(data.getStringExtra("data"))) {
            Intent intent = new Intent(activity, MakeLianActivity.class);
            intent.putExtra("image_path", data.getStringExtra("data"));
            startActivityForResult(intent, REQUEST_MAKE);
        } else if (resultCode == 102) {
            chooseImage();
        }
    }
}
