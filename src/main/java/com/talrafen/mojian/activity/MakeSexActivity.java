/*
 * Lets the user choose between two gender-change styles, supply one photo from the album or
 * camera, crop it, and open ConfirmImageActivity with it. Pressing confirm runs the storage
 * permission check, then the DialogCamera choice, then EasyPhotos, then setValue and UCrop, and
 * the crop result reaches onActivityResult, which calls toNext. imagePath and imageCropPath carry
 * state from the moment cropping starts until its result arrives. chooseBean holds the selected
 * style for toNext; initData gives it a default so it is set before any image can arrive.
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

public class MakeSexActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private RecyclerView typeView;
    private List<TypeBean> data;
    /**
     * Path of the accepted source image. It stays empty until a pick succeeds, which lets the
     * result handler skip work, and toNext replaces it with the path it sends.
     */
    private String imagePath = "";
    /**
     * Where the cropped image is expected. This is only a planned location until UCrop writes the
     * file, so its existence is tested before use.
     */
    private String imageCropPath = "";

    /**
     * Selected style entry. It starts as the first item and changes on each item click; toNext
     * reads its type value.
     */
    TypeBean chooseBean;
    private ImageView ivShow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_sex);
        AppUtil.setBarTextColor(this, true);

        activity = this;

        // typeView has to be found before setGLayoutManager and initData use it. Attaching the
        // layout manager first means the adapter set in initData has a layout to use.
        RelativeLayout rlBack = findViewById(R.id.back_lay);
        RelativeLayout rlMainBack = findViewById(R.id.back_main_lay);
        typeView = findViewById(R.id.type_choose_view);
        TextView tvConfirm = findViewById(R.id.sex_confirm_btn);
        ivShow = findViewById(R.id.choose_show_iv);
        setGLayoutManager();
        initData();
        rlMainBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back simply finishes, the main-back button routes to MainActivity, and the confirm
        // button begins image picking.
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.back_main_lay:
                toMain();
                break;
            case R.id.sex_confirm_btn:
                initStoragePermission();
                break;
        }
    }

    private void toMain() {
        // This screen is finished only after AppManager has been called and MainActivity has been
        // started.
        AppManager.getInstance().finishOtherActivity(MakeSexActivity.class);
        Intent intent = new Intent(activity,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 打开选择或者拍照
     */
    private void initStoragePermission() {
        // With the read permission already granted, the dialog is shown at once. Otherwise the
        // write permission is requested through PermissionUtil: a grant shows the dialog and a
        // denial ends with a centered toast.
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

    /**
     * 打开选择相册图片
     */
    private void chooseImage() {
        //选择图片
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false).setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Reads the first element only; the list must not be empty here.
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
        // Choosing the album needs no further check. The camera path asks for the camera
        // permission on its own, independent of the storage check already passed.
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
        // The camera uses the file_name string resource as its file provider authority, and its
        // result feeds setValue exactly like an album pick.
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
        // Only an existing file is accepted. Its path replaces imagePath and is reused if a later
        // crop is cancelled.
        File mFile = new File(mPath);
        if (mFile.exists()){
            imagePath = mPath;
            // A StyleBean with tool type 6 and the chosen type value as attribute_01 is sent as
            // the "choose_bean" extra. This activity stays open behind the confirm screen.
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(6);
            styleBean.setAttribute_01(chooseBean.getType_value());
            Intent intent = new Intent(activity, ConfirmImageActivity.class);
            intent.putExtra("choose_bean",styleBean);
            startActivity(intent);
        }else {
            // For a missing file, only the toast appears; imagePath is not changed and no screen
            // opens.
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }

    }

    private void initData() {
        // Two hard-coded entries are created, each with its own name, type value, and off and on
        // icon resources.
        data = new ArrayList<>();
        TypeBean typeBean = new TypeBean();
        typeBean.setType_name("变男人");
        typeBean.setType_value("1");
        typeBean.setType_imagen(R.mipmap.gongneng_xuanzeyangshi_biannanren_off);
        typeBean.setType_images(R.mipmap.gongneng_xuanzeyangshi_biannanren_on);
        TypeBean typeBean1 = new TypeBean();
        typeBean1.setType_name("变女人");
        typeBean1.setType_value("0");
        typeBean1.setType_imagen(R.mipmap.gongneng_xuanzeyangshi_biannvren_off);
        typeBean1.setType_images(R.mipmap.gongneng_xuanzeyangshi_biannvren_on);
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
                // Index 0 selects the first preview and every other index the second, which covers
                // the second entry of this two-item list.
                if (position == 0){
                    ivShow.setImageResource(R.mipmap.xingbiezhuanhuan_toutu_biannanren);
                }else {
                    ivShow.setImageResource(R.mipmap.xingbiezhuanhuan_toutu_biannvren);
                }
                // The adapter is told the new selection, then fully refreshed so the on and off
                // icons are redrawn for every row.
                customTypeAdapter.setSelect(position);
                customTypeAdapter.notifyDataSetChanged();
            }
        });
    }
    private void setGLayoutManager() {
        // Horizontal list with no item animator, so the full refresh after a selection appears
        // without change animations; the list is also not focusable.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        typeView.setLayoutManager(mLayoutManager);
        typeView.setItemAnimator(null);
        typeView.setNestedScrollingEnabled(false);
        typeView.setHasFixedSize(true);
        typeView.setFocusable(false);
    }

    /**
     * Checks that the picked file exists, then starts the crop.
     * @param mPhoto 返回的图片实体
     */
    private void setValue(Photo mPhoto){
        // A photo with an empty path is dropped without any message. When the file exists, both
        // imagePath and the future crop path are stored before the crop screen appears.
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

        // The target file lives in CacheImg under the external storage root, with the current time
        // in its name. The directory is created when missing, before cropping begins.
        String mImageName = "crop_image_" + DateUtils.currentTime() + ".jpg";
        String path = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        Uri destinationUri = Uri.fromFile(new File(path, mImageName));
        File mFile = new File(path);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // UCrop styling: black bars, white toolbar widgets, no bottom controls, JPEG output at
        // quality 100, and free-style cropping enabled.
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

        // The crop opens at a square ratio with output limited to 512 by 512. Because it is
        // launched from this activity, the result comes back through onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);

        // Returns the planned file path immediately, while cropping is still in progress. The file
        // exists only once UCrop saves it, which is why onActivityResult checks for it.
        String mImageCrop = path+mImageName;
        LogUtil.log("图片裁剪后位置"+ mImageCrop);
        return mImageCrop;
    }

    /**
     * Result handler for the crop screen launched in startCropActivity. Result codes other
     * than RESULT_OK, RESULT_CANCELED and UCrop.RESULT_ERROR do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // A RESULT_OK for any other request code is ignored by this switch. The cancel and
            // error branch further down reacts regardless of requestCode.
            switch (requestCode){
                // With no source image recorded, nothing happens. The cropped file is used when
                // its path is set and the file exists; otherwise the uncropped image is sent.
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
            // When the crop is cancelled or fails, the uncropped image still goes to the confirm
            // screen. An empty imagePath makes toNext show the error toast instead.
            toNext(imagePath);
        }
    }
}
