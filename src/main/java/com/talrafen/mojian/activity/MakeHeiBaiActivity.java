/*
 * Shows one image and lets the user replace it by picking from the album or taking a photo, then
 * cropping it, before uploading the shown image to a remote service. The intent extra image_path
 * seeds imagePath. Re-choosing goes through a permission check, DialogCamera, EasyPhotos, setValue
 * and startCropActivity; the crop result then arrives in onActivityResult, whose loadImg call
 * replaces imagePath with the cropped file when that file exists. Confirming passes whatever
 * imagePath holds at that moment to uploadImage, which sends it as Base64. On a non-empty reply
 * the string is handed to MakeResultActivity.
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

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.GlideEngine;
import com.talrafen.mojian.utils.baseutils.AppManager;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogCamera;
import com.talrafen.mojian.utils.dialogutil.DialogLoading;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManager;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.codec.binary.Base64;

public class MakeHeiBaiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same object as this; used as the Context inside anonymous listeners, where this would mean
     * the listener.
     */
    private Activity activity;
    ImageView ivShow;

    /**
     * Path of the image on screen and the one sent on confirm; null when the intent has no
     * image_path extra, which the TextUtils.isEmpty checks treat like "".
     */
    private String imagePath = "";
    /**
     * Destination handed to the crop screen; it is set before cropping finishes, so the file may
     * not exist yet.
     */
    private String imageCropPath = "";
    /**
     * Latest dialog from showLoad; every request callback dismisses whichever dialog is stored
     * here.
     */
    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeheibai);
        AppUtil.setBarTextColor(this, true);
        activity = this;

        imagePath = getIntent().getStringExtra("image_path");

        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout backMainLay = findViewById(R.id.back_main_lay);
        TextView confirmBtn = findViewById(R.id.heibai_confirm_btn);
        ivShow = findViewById(R.id.choose_show_iv);
        TextView rechooseTv = findViewById(R.id.rechoose_title_tv);

        // Nothing is shown when no path was passed; the user must re-choose before confirming.
        if (! TextUtils.isEmpty(imagePath)){
            ImageUtil.loadImgZj(activity, imagePath, ivShow);
        }

        confirmBtn.setOnClickListener(this);
        rechooseTv.setOnClickListener(this);
        backLay.setOnClickListener(this);
        backMainLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;

            case R.id.back_main_lay:
                toMain();
                break;

            case R.id.heibai_confirm_btn:
                // Only emptiness is checked here; whether the file still exists is not.
                if (!TextUtils.isEmpty(imagePath)){
                    uploadImage(imagePath);
                } else {
                    ToastHelper.showCenterToast("请选择要修改图片");
                }
                break;

            case R.id.rechoose_title_tv:
                initStoragePermission();
                break;
        }
    }

    private void toMain(){
        AppManager.getInstance().finishOtherActivity(MakeHeiBaiActivity.class);
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initStoragePermission() {
        //读写内存权限
        if ( ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseDialog();
                }

                @Override
                public void onFailed(boolean isNeverAsk) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else {
            showChooseDialog();
        }
    }

    private void chooseImage(){
        // Album with a single selection and the puzzle menu off; onResult reads only the first
        // photo, and cancelling leaves the current image as it is.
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
        // The dialog's two actions are album pick (onChose) and camera (onPaiz); both end in
        // setValue through their SelectCallback.
        DialogCamera dc = new DialogCamera(activity);
        dc.showCameraDialog();
        dc.setOnClick(new DialogCamera.OnClick() {
            @Override
            public void onChose() {
                chooseImage();
            }

            @Override
            public void onPaiz() {
                //拍照权限
                if ( ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            openCamera();
                        }

                        @Override
                        public void onFailed(boolean isNeverAsk) {
                            ToastHelper.showToast("未授权相关权限，该功能无法使用");
                        }
                    }, Manifest.permission.CAMERA);
                }else {
                    openCamera();
                }
            }
        });
    }

    private void openCamera(){
        // The authority read from resources must match a FileProvider declared by the app, so the
        // camera app can be given a content Uri to write to.
        EasyPhotos.createCamera(activity,true)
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


    /**
     * 对file文件进行Base64编码
     *
     * @param file 文件
     * @return Base64串
     */
    public String encodeFile(File file) {
        // Reads the whole file into memory and encodes it; on IOException the stack trace is
        // printed and "" is returned, so the upload still goes out with an empty img value.
        byte[] buffer;
        try {
            buffer = FileUtils.readFileToByteArray(file);
            return Base64.encodeBase64String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String encodeFile(String filePath){
        return encodeFile(new File(filePath));
    }

    private void showLoad(){
        // A new dialog replaces the stored one on each call; an earlier one is not dismissed here.
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    private void uploadImage(String inputPath) {
        showLoad();
        // The path returned by ImageUtil.getimage for the input is what gets encoded, not the input
        // itself.
        String compressedPath = ImageUtil.getimage(inputPath);
        // The Base64 text comes from the path returned by ImageUtil.getimage, so the request size
        // depends on that file, not on the shown one.
        String imageBase64 = encodeFile(compressedPath);

        // Request fields: the encoded image, the cached user id, and the channel and version
        // strings from resources.
        Map<String, String> param = new HashMap<>();
        param.put("img", imageBase64);
        param.put("id_user", SharePManager.getCachedUserid());
        param.put("qudao", getString(R.string.youmeng_channel));
        param.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        // Set on the shared instance before getRequestService and doRequest are called for this
        // request.
        retrofitManager.setHEADER_URL("https://upload.example/xiangji_mojian/");
        // The observer is registered with a fresh RxManager that this activity keeps no reference
        // to.
        rxManager.addObserver(retrofitManager.doRequest(
                retrofitManager.getRequestService().upLoadHeiBai(param),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Each outcome closes the loading dialog first; an empty result closes it
                        // and leaves the user on this screen.
                        if (loading != null){
                            loading.dismiss();
                        }
                        if (!TextUtils.isEmpty(result)){
                            Intent intent=new Intent(activity,MakeResultActivity.class);
                            intent.putExtra("image_path",result);
                            // The server's string goes out under image_path with image_type 2;
                            // this screen finishes, so Back from the result skips it.
                            intent.putExtra("image_type",2);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only close the dialog here; any other handling is left to the
                        // base listener.
                        super.onError(e);
                        if (loading != null){
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if (loading != null){
                            loading.dismiss();
                        }
                        // Falls back to a fixed message when the server's status carries none.
                        ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
                    }
                }
        ));
    }

    private void loadImg(String path){
        // imagePath is reassigned before the existence check, so a missing file still becomes the
        // upload path, though it is not displayed.
        imagePath = path;
        //先判断本地有么有
        File file = new File(imagePath);
        if (file.exists()){
            ImageUtil.loadImgZj(activity, imagePath, ivShow);
        }
    }

    private void setValue(Photo photo) {
        // An empty path is ignored silently; an existing file becomes the current image and is
        // sent to cropping.
        if (! TextUtils.isEmpty(photo.path)){
            // imagePath changes only when the picked file exists.
            String path = photo.path;
            File file = new File(path);
            if (file.exists()){
                imagePath = path;
                // Returns the planned output path right away; the actual crop result only arrives
                // later through onActivityResult.
                imageCropPath = startCropActivity(photo.uri);
            } else {
                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            }
        }
    }

    public String startCropActivity(Uri sourceUri) {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        // Each crop gets a new file named with DateUtils.currentTime, so earlier crops stay on
        // disk in CacheImg.
        String imgName = "crop_image_" + DateUtils.currentTime() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(dirPath, imgName));
        //创建文件夹
        File file = new File(dirPath);
        // The folder is created before UCrop starts, so the crop screen has a directory to write
        // into.
        if (! file.exists()){
            file.mkdirs();
        }

        // Black toolbar with white widgets, bottom controls hidden, JPEG output at quality 100;
        // free-style crop lets the user drag the frame away from the starting 1:1 ratio.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("裁剪");
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//压缩格式
        options.setCompressionQuality(100);//压缩质量
        options.setFreeStyleCropEnabled(true);
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1,1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);

        // The same path that destinationUri points to, since dirPath already ends with a slash.
        String path = dirPath + imgName;
        LogUtil.log("图片裁剪后位置" + path);
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success only the crop request is handled; other request codes with RESULT_OK do
        // nothing.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    //图片裁剪完成返回
                    if (!TextUtils.isEmpty(imagePath)){
                        if (TextUtils.isEmpty(imageCropPath)){
                            loadImg(imagePath);
                        } else {
                            File cropFile=new File(imageCropPath);
                            if (cropFile.exists()){
                                loadImg(imageCropPath);
                            } else {
                                loadImg(imagePath);
                            }
                        }
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR){
            //取消图片选择, or the crop failed
            loadImg(imagePath);
        }
    }
}
