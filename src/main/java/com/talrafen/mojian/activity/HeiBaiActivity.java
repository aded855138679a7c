/*
 * Shows a before/after slider over a bundled image. The front ImageView holds a left-hand slice of
 * that image whose width follows the finger, so dragging uncovers more or less of it. The choose
 * button checks, in order: login (LoginActivity with type 1), the cached VIP flag (VipActivity
 * when it is not 1) and storage permission. It then offers album or camera, and the picked photo
 * goes to UCrop. onActivityResult passes the cropped file to MakeHeiBaiActivity, or the uncropped
 * file when the crop is missing, cancelled or fails. onResume refreshes the VIP flag from the
 * server whenever a user id is cached, so the next click sees current values.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.GlideEngine;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogCamera;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.talrafen.mojian.utils.screenutil.DensityUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HeiBaiActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * Path of the picked photo, set by setValue before cropping starts, and the fallback when no
     * cropped file is available.
     */
    private String imagePath = "";
    /**
     * Path the crop is expected to produce, returned by startCropActivity before the crop runs.
     */
    private String imageCropPath = "";
    private ImageView ivBack;
    private ImageView ivFront;
    private ImageView ivGundong;
    /**
     * Full decoded image; every slice is cut from it, so it must stay unrecycled until onDestroy.
     */
    private Bitmap after;
    /**
     * Slice currently shown in ivFront, replaced on each accepted drag step.
     */
    private Bitmap smallBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heibai);
        AppUtil.setBarTextColor(this, true);
        activity = this;

        after = BitmapFactory.decodeResource(getResources(), R.mipmap.heibaizhaopianshangse_tupian_caise);

        RelativeLayout backLayout = findViewById(R.id.back_lay);
        TextView chooseButton = findViewById(R.id.heibai_choose_btn);
        ivGundong = findViewById(R.id.gundong_iv);
        ivBack = findViewById(R.id.back_iv);
        ivFront = findViewById(R.id.front_iv);

        // The divider starts at 90% of the colour image, using integer division: a width of 1000
        // gives 900. endx starts at this value so the first drag matches the picture.
        int width = after.getWidth() * 9 / 10;
        endx = width;
        // Cutting from x = 0 keeps the left part; at a width of 900 the front view covers the
        // first 900 columns.
        smallBitmap = Bitmap.createBitmap(after, 0, 0, width, after.getHeight());
        ivFront.setImageBitmap(smallBitmap);

        initListener();

        backLayout.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
    }

    /**
     * startx is the x of ACTION_DOWN and the reference for each move; endx is the latest move x
     * and becomes the slice width.
     */
    float startx;
    float endx = 0;

    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The x value is in view coordinates but is used directly as a bitmap width in
                // pixels.
                float eventX = event.getX();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = eventX;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The scroll hint is hidden on the first movement and not shown again here.
                    ivGundong.setVisibility(View.GONE);
                    endx = event.getX();

                    // Moves within 20 pixels of the down point are ignored. For a down at 500 and
                    // a move to 470, the difference is 30, so the slice becomes 470 wide.
                    if (startx - endx > 20) {//左移
                        if (endx > 0 && endx < after.getWidth()) {
                            // createBitmap needs a positive width inside the bitmap. The range
                            // check keeps 0 < endx < width, and an endx such as 0.5 truncates to
                            // 0, so the fallback width of 2 is used instead.
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : 2, after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 370));
                            ivFront.setImageBitmap(smallBitmap);
                        }
                    } else if (endx - startx > 20 && endx > 0) {//右移
                        if (endx > 0 && endx < after.getWidth()) {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : 2, after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 370));
                            ivFront.setImageBitmap(smallBitmap);
                        } else {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                            ivFront.setImageBitmap(smallBitmap);
                        }
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clears the reference point; the next ACTION_DOWN sets it again before any
                    // move is compared.
                    startx = 0;
                }
                // Returning true consumes ACTION_DOWN, which Android requires for the later MOVE
                // and UP events to reach this listener.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.heibai_choose_btn:
                // When LogUtil.isOpen is true, the VIP flag is set to 1 before the check below, so
                // the flow passes the VIP step.
                if (LogUtil.isOpen) {
                    SharePManager.setCachedVip(1);
                }
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("type", 1);  //1-黑白照片上色
                    startActivity(loginIntent);
                } else {
                    if (SharePManager.getCachedVip() == 1) {
                        initStoragePermission();
                    } else {
                        Intent vipIntent = new Intent(activity, VipActivity.class);
                        startActivity(vipIntent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 动态存储权限相关
     */
    private void initStoragePermission() {
        // onSucceed continues to the chooser dialog and onFailed only shows a toast, so nothing
        // else happens on refusal.
        boolean lacksPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (lacksPermission) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseDialog();
                }

                @Override
                public void onFailed(boolean isPermanentlyDenied) {
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            //有存储权限，直接显示选择框
            showChooseDialog();
        }
    }

    private void chooseImage() {
        // A single-photo album with the puzzle menu off; the first result goes to setValue and a
        // cancel does nothing.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void showChooseDialog() {
        DialogCamera dialogCamera = new DialogCamera(activity);
        dialogCamera.showCameraDialog();
        dialogCamera.setOnClick(new DialogCamera.OnClick() {
            @Override
            public void onChose() {
                chooseImage();
            }

            @Override
            public void onPaiz() {
                // The camera permission is checked separately from storage, only when the user
                // picks the camera option.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            openCamera();
                        }

                        @Override
                        public void onFailed(boolean isPermanentlyDenied) {
                            ToastHelper.showToast("未授权相关权限，该功能无法使用");
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    //有相机权限，直接拍照
                    openCamera();
                }
            }
        });
    }

    private void openCamera() {
        // The camera output is shared through the FileProvider authority named by
        // R.string.file_name, and the photo goes to setValue like an album pick.
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "照片路径" + photos.get(0).path);
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void toNext(String imagePath) {
        // The screen only advances when a file exists at the path; otherwise a toast asks for
        // another file.
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            Intent makeIntent = new Intent(activity, MakeHeiBaiActivity.class);
            makeIntent.putExtra("image_path", imagePath);
            startActivity(makeIntent);
        }else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    private void setValue(Photo photo) {
        // An empty path is ignored without feedback. A path that does not exist shows a toast and
        // leaves imagePath and imageCropPath unchanged.
        if (!TextUtils.isEmpty(photo.path)) {
            String photoPath = photo.path;
            File imageFile = new File(photoPath);
            if (imageFile.exists()) {
                this.imagePath = photoPath;
                // The original path is stored before the crop starts, so onActivityResult always
                // has a fallback.
                imageCropPath = startCropActivity(photo.uri);
            } else {
                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            }
        }
    }

    public String startCropActivity(Uri imgUri) {
        // The output is CacheImg/crop_image_<time>.jpg under external storage; the folder is
        // created here because UCrop writes to destinationUri.
        String imgPath = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        String imgName = "crop_image_" + DateUtils.currentTime() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(imgPath, imgName));

        File outputPath = new File(imgPath);
        if (!outputPath.exists()) {
            outputPath.mkdirs();
        }

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(this.getResources().getColor(R.color.black));
        options.setStatusBarColor(this.getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(this.getResources().getColor(R.color.white));
        options.setToolbarTitle("裁剪");
        // 隐藏底部容器，默认显示
        options.setHideBottomControls(true);
        //设置保存的图片格式
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG at quality 100 keeps the crop lossless apart from the format itself; the result is
        // limited to 512 by 512 pixels.
        options.setCompressionQuality(100);
        //设置为自由模式
        options.setFreeStyleCropEnabled(true);

        UCrop.of(imgUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);

        // Returned before UCrop has written anything, which is why onActivityResult checks that
        // the file exists before using it.
        return imgPath + imgName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop still moves on with the uncropped image. If nothing was
        // picked, imagePath is "", which toNext reports as a file error.
        if (resultCode == Activity.RESULT_OK) { //-1
            // Only UCrop.REQUEST_CROP is acted on when the result is OK.
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    if (!TextUtils.isEmpty(imagePath)) {
                        // Order of preference: the cropped file if it exists, else the original
                        // photo.
                        if (TextUtils.isEmpty(imageCropPath)) {
                            toNext(imagePath);
                        } else {
                            File file = new File(imageCropPath);
                            if (file.exists()) {
                                toNext(imageCropPath);
                            } else {
                                toNext(imagePath);
                            }
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR) {  //0
            toNext(imagePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after LoginActivity or VipActivity, so a
        // purchase or login can update the cached flag.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }

    private void getIsVip() {
        // The request body has the cached user id and the app version from
        // R.string.update_version.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://service.example/xiangji_mojian/");
        manager.addObserver(instance.doRequest(instance.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean entity) {
                // A null entity leaves the cache as it was. onStatus ignores errors, so the
                // previous VIP values stay in effect after a failed request.
                if (null != entity) {
                    SharePManager.setCachedVip(entity.getIs_member());
                    SharePManager.setCACHED_VIP_END(entity.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(entity.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean status) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled once and then nulled, so a later onDestroy path does not touch
        // freed pixels.
        if (null != after) {
            after.recycle();
            after = null;
        }
        if (null != smallBitmap) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
    }
}
