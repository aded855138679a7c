/*
 * Lets the user pick one of two age styles from a horizontal list, take or choose one photo, crop
 * it, and open ConfirmImageActivity with the result. The confirm button starts the chain: storage
 * permission check, then the DialogCamera choice, then the EasyPhotos album or camera, then
 * setValue, UCrop, onActivityResult and finally toNext. setValue and onActivityResult share
 * imagePath and imageCropPath. Both are filled before the crop screen returns, and the result
 * handler then decides which path to send. chooseBean must already be set when toNext runs,
 * because it reads the selected style's type value; initData sets it during onCreate.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.talrafen.mojian.R;
import com.talrafen.mojian.adapter.CustomTypeAdapter;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.GlideEngine;
import com.talrafen.mojian.bean.StyleBean;
import com.talrafen.mojian.bean.TypeBean;
import com.talrafen.mojian.utils.baseutils.AppManager;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogCamera;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeSGActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private RecyclerView typeView;
    private List<TypeBean> data;
    /**
     * Source image path last accepted. It starts empty so onActivityResult can tell that no image
     * was picked, and toNext overwrites it with whichever path it actually sends.
     */
    private String imagePath = "";
    /**
     * Destination path UCrop was asked to write to. It is set when the crop starts, before the
     * file exists, so the result handler must check that the file exists before using it.
     */
    private String imageCropPath = "";

    /**
     * Currently selected style. initData sets it to the first entry, item clicks replace it, and
     * toNext copies its type value into the outgoing bean.
     */
    TypeBean chooseBean;
    TextView tvConfirm;
    /**
     * Large preview image; it is swapped when a different style is tapped.
     */
    ImageView ivShow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_sg);
        AppUtil.setBarTextColor(this, true);

        activity = this;

        // The views are looked up before setGLayoutManager and initData because both use typeView.
        // The layout manager is installed before initData attaches the adapter.
        RelativeLayout rlBack = findViewById(R.id.back_lay);
        RelativeLayout rlMainBack = findViewById(R.id.back_main_lay);
        typeView = findViewById(R.id.type_choose_view);
        tvConfirm = findViewById(R.id.shig_confirm_btn);
        ivShow = findViewById(R.id.choose_show_iv);
        setGLayoutManager();
        initData();
        rlMainBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        rlBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back closes only this screen, the main-back button returns to MainActivity, and the
        // confirm button starts the permission and picking chain.
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.back_main_lay:
                toMain();
                break;
            case R.id.shig_confirm_btn:
               initStoragePermission();
                break;
        }
    }

    private void toMain() {
        // The AppManager call is made before MainActivity starts, and only then does this screen
        // finish itself.
        AppManager.getInstance().finishOtherActivity(MakeSGActivity.class);
        Intent intent = new Intent(activity,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 打开选择或者拍照
     */
    private void initStoragePermission() {
        // If the read permission is already held, the dialog opens directly. Otherwise
        // PermissionUtil requests the write permission, and the dialog opens only from onSucceed;
        // a refusal shows a centered toast and the flow stops there.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseDialog();
                }

                @Override
                public void onFailed(boolean hasShowNeverAskCheckBox) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseDialog();
        }
    }

    private void chooseImage() {
        //选择图片
        EasyPhotos.createAlbum(this, false,false, GlideEngine.getInstance())
                .setPuzzleMenu(false).setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first photo is read, so the callback is expected to deliver a
                        // non-empty list.
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        //完成选择返回
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {
                        //取消选择
                    }
                });

    }

    /**
     * 选择照相或者是打开相册
     */
    private void showChooseDialog() {
        // onChose goes straight to the album. onPaiz runs its own camera permission check,
        // separate from the storage check that opened this dialog.
        DialogCamera dialogCamera = new DialogCamera(activity);
        dialogCamera.showCameraDialog();
        dialogCamera.setOnClick(new DialogCamera.OnClick() {
            @Override
            public void onChose() {
                chooseImage();
            }

            @Override
            public void onPaiz() {
                //判断拍照权限
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            openCamera();
                        }

                        @Override
                        public void onFailed(boolean hasShowNeverAskCheckBox) {
                            ToastHelper
                                    .showToast("未授权相关权限，该功能无法使用");
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    openCamera();
                }
            }
        });
    }

    /**
     * 打开照相选择
     */
    private void openCamera(){
        // The camera capture uses the file provider authority from the file_name string resource,
        // and its photo goes through the same setValue and crop path as an album pick.
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"照片路径"+photos.get(0).path);
                        //完成选择返回
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {
                        //取消选择
                    }
                });
    }

    /**
     * 跳转到确认界面
     */
    private void toNext(String mPath){
        // The path is stored back in imagePath, which a later cancelled crop sends on again.
        File mFile = new File(mPath);
        if (mFile.exists()){
            imagePath = mPath;
            // The bean carries the checked path, tool type 5 and the selected style's type value
            // as attribute_01. It goes out under the "choose_bean" key, and this activity is not
            // finished, so it remains underneath the confirm screen.
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(5);
            styleBean.setAttribute_01(chooseBean.getType_value());
            Intent intent = new Intent(activity, ConfirmImageActivity.class);
            intent.putExtra("choose_bean",styleBean);
            startActivity(intent);
        }else {
            // If the file is missing, nothing is launched and imagePath keeps its old value.
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }

    }

    private void initData() {
        // Builds two fixed entries, each with a name, a type value, and a normal and a selected
        // icon resource.
        data = new ArrayList<>();
        TypeBean typeBean = new TypeBean();
        typeBean.setType_name("变老人");
        typeBean.setType_value("80");
        typeBean.setType_imagen(R.mipmap.shiguang_lao_normal);
        typeBean.setType_images(R.mipmap.shiguang_lao_select);
        TypeBean typeBean1 = new TypeBean();
        typeBean1.setType_name("变年轻");
        typeBean1.setType_value("10");
        typeBean1.setType_imagen(R.mipmap.shiguang_you_normal);
        typeBean1.setType_images(R.mipmap.shiguang_you_select);
        data.add(typeBean);
        data.add(typeBean1);
        CustomTypeAdapter customTypeAdapter = new CustomTypeAdapter(activity,data,2);
        typeView.setAdapter(customTypeAdapter);
        //默认选择
        customTypeAdapter.setSelect(0);
        chooseBean = data.get(0);
        customTypeAdapter.setOnItemClick(new CustomTypeAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                chooseBean = data.get(position);
                // Position 0 shows one preview and any other position shows the other. With
                // exactly two entries, that other branch means the second one.
                if (position == 0){
                    ivShow.setImageResource(R.mipmap.shiguanglvjing_datu_bianlao);
                }else {
                    ivShow.setImageResource(R.mipmap.shiguanglvjing_datu_biannianqing);
                }
                // The selection is updated, then every row is rebound so the selected icon moves
                // to the tapped item.
                customTypeAdapter.setSelect(position);
                customTypeAdapter.notifyDataSetChanged();
            }
        });
    }
    private void setGLayoutManager() {
        // The list scrolls horizontally. Removing the item animator keeps the full rebind on each
        // selection from animating.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        typeView.setLayoutManager(mLayoutManager);
        typeView.setItemAnimator(null);
        typeView.setNestedScrollingEnabled(false);
        typeView.setHasFixedSize(true);
        typeView.setFocusable(false);
    }

    private void setValue(Photo mPhoto){
        // An empty path is ignored silently and a missing file shows a toast. Only an existing
        // file is recorded and sent on to cropping.
        if (!TextUtils.isEmpty(mPhoto.path)){
            File mFile = new File(mPhoto.path);
            if (mFile.exists()){
                imagePath = mPhoto.path;
                imageCropPath = startCropActivity(mPhoto.uri);
            }else {
                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            }
        }
    }

    /**
     *
     * @param uri 原图地址
     */
    public String startCropActivity(Uri uri) {

        // The output goes into a CacheImg folder under the external storage root, named
        // crop_image_ plus the current time. The folder is created if it is absent before UCrop is
        // started.
        String mImageName = "crop_image_" + DateUtils.currentTime() + ".jpg";
        String path = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        Uri destinationUri = Uri.fromFile(new File(path, mImageName));
        File mFile = new File(path);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // Black toolbar and status bar, white toolbar widgets, hidden bottom controls, JPEG at
        // quality 100, and a freely adjustable crop frame.
        UCrop.Options options = new UCrop.Options();
        //修改标题栏颜色
        options.setToolbarColor(getResources().getColor(R.color.black));
        //修改状态栏颜色
        options.setStatusBarColor(getResources().getColor(R.color.black));
        //修改Toolbar字体颜色
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("裁剪");
        options.setHideBottomControls(true);

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);

        // The crop starts at a 1:1 ratio and the result is capped at 512 by 512 pixels. Starting
        // from this activity delivers the outcome to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);

        // The path is returned at once, while the crop screen is still open. For example, it
        // returns the CacheImg folder path plus crop_image_ and the time plus .jpg, but that file
        // appears only after UCrop writes it.
        String mImageCrop = path+mImageName;
        LogUtil.log("图片裁剪后位置"+ mImageCrop);
        return mImageCrop;
    }

    /**
     * Result handler for the crop screen launched in startCropActivity. Result codes other
     * than RESULT_OK, RESULT_CANCELED and UCrop.RESULT_ERROR are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // A RESULT_OK for any request code other than UCrop.REQUEST_CROP falls through the
            // switch and does nothing. The cancel and error branch below does not check
            // requestCode at all.
            switch (requestCode){
                // Nothing happens if no source image was recorded. Otherwise the cropped file is
                // preferred, and the uncropped image is the fallback when no crop path was set or
                // UCrop never wrote the file.
                case UCrop.REQUEST_CROP: //UCrop裁剪之后的图片路径
                    if (!TextUtils.isEmpty(imagePath)){
                        if (TextUtils.isEmpty(imageCropPath)){
                            toNext(imagePath);
                        }else {
                            File mFile = new File(imageCropPath);
                            if (mFile.exists()){
                                toNext(imageCropPath);
                            }else {
                                toNext(imagePath);
                            }
                        }
                    }

                    break;
            }
        }else if (resultCode == RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR){
            // A cancelled or failed crop still sends the uncropped image to the confirm screen. If
            // imagePath is empty, toNext finds no file and shows the error toast.
            toNext(imagePath);
        }
    }
}
