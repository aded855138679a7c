/*
 * Shows the image from the "image_path" extra in a CropImageView; on confirm it saves the cropped
 * bitmap as a PNG under external storage "/Images/", shows a loading dialog, and after 1.2 seconds
 * returns the saved path to the caller under "data" with result code 200. The handler and runnable
 * fields link the click to that delayed finish, and onDestroy removes the pending runnable.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.dialogutil.DialogLoading;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.views.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private CropImageView ivCrop;
    DialogLoading loading;
    private String cropPath;
    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.black);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        ivCrop = findViewById(R.id.cropimage);
        backLay.setOnClickListener(this);

        String imagePath = getIntent().getStringExtra("image_path");
        if (!TextUtils.isEmpty(imagePath)) {
            // Nothing is loaded when the extra is missing or empty.
            Drawable resource = Drawable.createFromPath(imagePath);
            ivCrop.setDrawable(resource, 1080, 640);
        }
        TextView next = findViewById(R.id.confirm_crop_tv);
        next.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_crop_tv:
                Bitmap cropImage = ivCrop.getCropImage();
                // The name is a fixed prefix plus the current time, and saveImage adds ".png";
                // cropPath becomes null if the write fails, and that null is still returned to the
                // caller.
                cropPath = saveImage("三联_" + DateUtils.currentTime(), cropImage);
                if (loading != null) {
                    loading.showLoading();
                } else {
                    loading = new DialogLoading(activity);
                    loading.showLoading();
                }
                // The result is sent only after this 1200 ms delay, while the loading dialog is
                // showing.
                handler.postDelayed(runnable, 1200);
                break;
            case R.id.back_lay:
                finish();
                break;
            default:
                break;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            Intent intent=new Intent(activity,SanLianActivity.class);
            intent.putExtra("data", cropPath);
            // Uses result code 200 rather than RESULT_OK (-1), so the caller must compare against
            // 200.
            setResult(200,intent);
            finish();
        }
    };

    /**
     * 保存bitmap到本地
     */
    public String saveImage(String filename, Bitmap mBitmap) {
        String savePath = Environment.getExternalStorageDirectory() + "/Images/";
        File path = new File(savePath);
        //文件夹不存在，则创建文件夹
        if (!path.exists()) {
            // mkdir creates only the last folder, which is enough since its parent is the external
            // storage root.
            path.mkdir();
        }

        filename = filename + ".png";
        File file = new File(path, filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (
                IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
        // Removing the callback keeps the delayed runnable from calling setResult and finish after
        // the activity is destroyed.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }
}
