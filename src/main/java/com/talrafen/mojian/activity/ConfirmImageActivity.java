/*
 * Shows the image carried by the StyleBean extra, lets the user replace it through the album or
 * camera followed by a UCrop crop, and on confirm uploads it to the request chosen by the bean's
 * tool type. Replacement runs chooseImage or openCamera, then setValue and startCropActivity, and
 * ends in onActivityResult, which calls toNext to update mFilePath and the preview. setValue keeps
 * both the original path and the planned crop path in fields, so onActivityResult can fall back to
 * the original when no crop file was written. Each upload shows a loading dialog, sends the image
 * with the cached user id plus channel and version strings, and on a non-empty result opens a
 * result screen and finishes.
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
import com.talrafen.mojian.bean.StyleBean;
import com.talrafen.mojian.bean.ZhengJBean;
import com.talrafen.mojian.utils.baseutils.AppManager;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogCamera;
import com.talrafen.mojian.utils.dialogutil.DialogCirLoading;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManager;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.codec.binary.Base64;

public class ConfirmImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by a new dialog on every showLoad call; the request callbacks dismiss whichever
     * dialog this field holds when they run.
     */
    private DialogCirLoading loading;
    private Activity activity;
    //当前要处理的图像，选择的原图
    private String mFilePath = "",imagePath = "";
    /**
     * Preview of the current mFilePath, loaded in onCreate and reloaded by toNext.
     */
    ImageView ivShow;
    /**
     * Read from the "choose_bean" extra and used without a null check, so that extra is required;
     * it supplies the starting image path, the tool type that picks the upload, and attribute_01,
     * which each upload sends as its per-tool parameter.
     */
    private StyleBean styleBean;
    //裁剪后的图片
    private String imageCropPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_image);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        styleBean = (StyleBean) getIntent().getSerializableExtra("choose_bean");
        TextView tvConfirm = findViewById(R.id.choose_confirm_btn);
        ivShow = findViewById(R.id.choose_confirm_iv);
        TextView rechoose = findViewById(R.id.rechoose_title_tv);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout toMainLay = findViewById(R.id.back_main_lay);
        rechoose.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        backLay.setOnClickListener(this);
        // Starting from the bean's path lets confirm work without the user picking a new image.
        mFilePath = styleBean.getImg_path();
        toMainLay.setOnClickListener(this);
        ImageUtil.loadImgZj(activity,mFilePath,ivShow);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_confirm_btn:
                // Guards against an empty path, since every upload branch below reads this file.
                if (TextUtils.isEmpty(mFilePath)) {
                    ToastHelper.showCenterToast("请选择要修改的图片");
                    return;
                }
                // Types 1, 5 and 6 first run the path through ImageUtil.getimage and keep the
                // returned path in mFilePath, so a second confirm starts from that result; type 4
                // sends the file unchanged as multipart; any other type does nothing on confirm.
                if (styleBean.getTool_type() == 1) {
                    mFilePath = ImageUtil.getimage(mFilePath);
                    uploadImage(mFilePath);
                }else if (styleBean.getTool_type() == 4) {
                    uploadZj(mFilePath);
                } else if (styleBean.getTool_type() == 5) {
                    mFilePath = ImageUtil.getimage(mFilePath);
                    uploadShiG(mFilePath);
                } else if (styleBean.getTool_type() == 6) {
                    mFilePath = ImageUtil.getimage(mFilePath);
                    uploadSex(mFilePath);
                }
                break;
            case R.id.rechoose_title_tv:
                // Reselecting goes through the storage permission check before the choose dialog
                // appears.
                initStoragePermission();
                break;
            case R.id.back_lay:
                finish();
                break;
            case R.id.back_main_lay:
                toMain();
                break;
            default:
                break;
        }
    }

    private void toMain() {
        // AppManager is called before MainActivity starts, and this activity finishes last.
        AppManager.getInstance().finishOtherActivity(ConfirmImageActivity.class);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    /**
     * Reads the whole file into memory and Base64-encodes it into one string, which grows the data
     * by 4/3, so a 300 KB image becomes a 400 KB string. On IOException it prints the trace and
     * returns an empty string instead of throwing.
     */
    public String encodeFile(File file) {
        try {
            return Base64.encodeBase64String(FileUtils.readFileToByteArray(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Convenience overload used by the three Base64 uploads.
     */
    public String encodeFile(String imageFilePath) {
        return encodeFile(new File(imageFilePath));
    }

    private void showLoad() {
        // A fresh dialog is built for each upload rather than reusing the previous one.
        loading = new DialogCirLoading(activity);
        loading.showLoading();
    }

    /**
     * 变年龄
     */
    private void uploadShiG(String imageFilePath) {
        // Sends the image as a Base64 form field with attribute_01 under "age", through the
        // RetrofitManagers singleton rather than RetrofitManager.
        showLoad();
        String image = encodeFile(imageFilePath);
        LogUtil.log("文件长度" + image.length());
        Map<String, String> params = new HashMap<>();
        params.put("age", styleBean.getAttribute_01());
        params.put("img", image);
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", activity.getString(R.string.youmeng_channel));
        params.put("versions", activity.getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        // The base URL is set on the shared singleton right before getRequestService is called on
        // it below.
        retrofitManager.setHEADER_URL("https://service-b.example/app/");
        RxObserverListener<String> rxObserverListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a non-empty result string moves on: it is passed to MakeResultActivity as
                // "image_path" together with the tool type, and this activity finishes.
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent(activity, MakeResultActivity.class);
                    intent.putExtra("image_path", result);
                    intent.putExtra("image_type", styleBean.getTool_type());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base listener handles the error first; this override only adds closing the
                // dialog.
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // onStatus closes the dialog and shows the server message, or a fixed fallback
                // text when that message is empty.
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        };
        rxManager.addObserver(
                retrofitManager.doRequest(retrofitManager.getRequestService().upLoadShig(params), rxObserverListener));
    }

    /**
     * 漫画化
     */
    private void uploadImage(String imageFilePath) {
        // Same flow as uploadShiG, but through the RetrofitManager singleton with attribute_01
        // under "aitype".
        showLoad();
        String image = encodeFile(imageFilePath);
        Map<String, String> params = new HashMap<>();
        params.put("img", image);
        params.put("aitype", styleBean.getAttribute_01());
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", activity.getString(R.string.youmeng_channel));
        params.put("versions", activity.getString(R.string.update_version));
        // The logged map includes the full Base64 image string.
        LogUtil.log("漫画" + params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        retrofitManager.setHEADER_URL("https://service-a.example/app/");
        RxObserverListener<String> rxObserverListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                // A non-empty result string is forwarded with the tool type so MakeResultActivity
                // gets the same inputs from every Base64 upload.
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent(activity, MakeResultActivity.class);
                    intent.putExtra("image_path", result);
                    intent.putExtra("image_type", styleBean.getTool_type());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Closes the dialog before the toast, so the message is shown without the loading
                // overlay.
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        };
        rxManager.addObserver(
                retrofitManager.doRequest(retrofitManager.getRequestService().upLoadManHua(params), rxObserverListener));
    }

    /**
     * 换性别
     */
    private void uploadSex(String imageFilePath) {
        // Same flow as uploadShiG on the RetrofitManagers singleton, with attribute_01 under
        // "gender".
        showLoad();
        String image = encodeFile(imageFilePath);
        LogUtil.log("文件长度" + image.length());
        Map<String, String> params = new HashMap<>();
        params.put("gender", styleBean.getAttribute_01());
        params.put("img", image);
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", activity.getString(R.string.youmeng_channel));
        params.put("versions", activity.getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        // Points the shared RetrofitManagers singleton at its base URL before the request service
        // is fetched below.
        retrofitManager.setHEADER_URL("https://service-b.example/app/");
        RxObserverListener<String> rxObserverListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                // Proceeds only when the server returned a non-empty string; an empty one leaves
                // the user on this screen.
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent(activity, MakeResultActivity.class);
                    intent.putExtra("image_path", result);
                    intent.putExtra("image_type", styleBean.getTool_type());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        };
        rxManager.addObserver(
                retrofitManager.doRequest(retrofitManager.getRequestService().upLoadSex(params), rxObserverListener));
    }

    /**
     * 证件照
     */
    private void uploadZj(String image_path) {
        // Unlike the other uploads, the file is streamed as a multipart part named "img" rather
        // than Base64-encoded, and the user id and attribute_01 are passed as separate request
        // arguments.
        showLoad();
        try {
            //添加图片
            File file = new File(image_path);
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The file name is URL-encoded as UTF-8 for the part header, so for example "a b.jpg"
            // is sent as "a+b.jpg".
            MultipartBody.Part part = MultipartBody.Part.createFormData("img", URLEncoder.encode(file.getName(), "utf-8"), fileBody);
            RxManager rxManager = new RxManager();
            RetrofitManager retrofitManager = RetrofitManager.getInstance();
            // The base URL is set on the RetrofitManager singleton before its request service
            // builds the call below.
            retrofitManager.setHEADER_URL("https://service-a.example/app/");
            RxObserverListener<List<ZhengJBean>> rxObserverListener = new RxObserverListener<List<ZhengJBean>>() {
                @Override
                public void onSuccess(List<ZhengJBean> result) {
                    // Only a non-empty list moves on; the cast to Serializable succeeds only when
                    // the list's runtime class implements Serializable.
                    if (result != null && !result.isEmpty()) {
                        Intent intent = new Intent(activity, ZhengjResultActivity.class);
                        intent.putExtra("image_entry", (Serializable) result);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (loading != null) {
                        loading.dismiss();
                    }
                }

                @Override
                public void onStatus(ErrorBean errorBean) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
                }
            };
            rxManager.addObserver(
                    retrofitManager.doRequest(retrofitManager.getRequestService().upLoadZhengj(part, SharePManager.getCachedUserid(), styleBean.getAttribute_01()), rxObserverListener));
        } catch (Exception e) {
            // Any exception while building the request, including the UnsupportedEncodingException
            // that URLEncoder declares, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Opens the choose dialog at once when READ_EXTERNAL_STORAGE is already granted; otherwise
     * asks through PermissionUtil and opens it only from onSucceed.
     */
    private void initStoragePermission() {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseDialog();
                }

                @Override
                public void onFailed(boolean isPermanentlyDenied) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseDialog();
        }
    }

    /**
     * The album choice opens directly, while the camera choice first checks the CAMERA permission
     * and requests it when missing.
     */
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
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            openCamera();
                        }

                        @Override
                        public void onFailed(boolean isPermanentlyDenied) {
                            ToastHelper.showToast( "未授权相关权限，该功能无法使用");
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    openCamera();
                }
            }
        });

    }

    private void chooseImage() {
        // Opens the album for a single photo with the puzzle menu off; the picked photo goes to
        // setValue, which starts the crop.
        EasyPhotos.createAlbum(this, false,false,GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Reads the first entry, which is the only one since the count is limited
                        // to 1.
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openCamera() {
        // The FileProvider authority comes from the file_name string resource and lets the camera
        // write its photo through a content URI; the photo then takes the same setValue path as an
        // album pick.
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"照片路径"+photos.get(0).path);
                        // A camera photo follows the same route as an album pick, so it is cropped
                        // before it can replace the current image.
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Only an existing file replaces mFilePath, which is what confirm later uploads.
     */
    private void toNext(String imagePath) {
        // Checks the file again here, because the crop result path may point to a file that was
        // never written.
        File file = new File(imagePath);
        if (file.exists()){
            mFilePath = imagePath;
            ImageUtil.loadImgZj(activity,imagePath,ivShow);
        }else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    /**
     * Ignores a photo with an empty path. For an existing file it records the original in
     * imagePath, starts the crop, and stores the crop's planned output path in imageCropPath
     * before any crop file exists.
     */
    private void setValue(Photo photo) {
        if (!TextUtils.isEmpty(photo.path)) {
            String imagePath = photo.path;
            File file = new File(imagePath);
            if (file.exists()){
                this.imagePath = imagePath;
                imageCropPath = startCropActivity(photo.uri);
            }else {
                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            }
        }
    }

    /**
     * Builds the target as external storage plus "/CacheImg/crop_image_" plus the current time and
     * ".jpg", creates the folder first so UCrop can write there, and starts UCrop for a result on
     * this activity.
     */
    public String startCropActivity(Uri sourceUri) {
        String targetPath = Environment.getExternalStorageDirectory().getPath()+"/CacheImg/";
        String targetName  = "crop_image_" + DateUtils.currentTime() + ".jpg";
        Uri targetUri = Uri.fromFile(new File(targetPath, targetName));
        File dir = new File(targetPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        UCrop.Options options = new UCrop.Options();
        //修改标题栏颜色
        options.setToolbarColor(getResources().getColor(R.color.black));
        //修改状态栏颜色
        options.setStatusBarColor(getResources().getColor(R.color.black));
        //修改标题栏标题色
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        //设置标题
        options.setToolbarTitle("裁剪");
        //隐藏底部控制
        options.setHideBottomControls(true);
        //设置压缩后的图片保存的格式
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        //设置压缩质量
        options.setCompressionQuality(100);
        //允许自由裁剪
        options.setFreeStyleCropEnabled(true);

        // The crop opens at a 1:1 frame, but free-style cropping is on so the user can change it;
        // the output is capped at 512x512 and saved as JPEG at quality 100.
        UCrop.of(sourceUri, targetUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(activity);
        // Returned at once, before the crop has run, so callers get a path that exists only after
        // a successful crop.
        return targetPath + targetName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On a successful crop, the crop file is preferred if it exists; for example, if
        // ".../CacheImg/crop_image_X.jpg" was not written, toNext receives the original imagePath
        // instead. Nothing happens when no original path was recorded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // UCrop.REQUEST_CROP is the request code UCrop uses when started with
                // start(activity), so only crop results are handled here.
                case UCrop.REQUEST_CROP:
                    //裁剪结果不存在时使用原图
                    if (!TextUtils.isEmpty(imagePath)){
                        if (TextUtils.isEmpty(imageCropPath)){
                            toNext(imagePath);
                        }else {
                            File file = new File(imageCropPath);
                            if (file.exists()) {
                                toNext(imageCropPath);
                            }else {
                                toNext(imagePath);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        } else if (resultCode == RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR) {
            // Backing out of the crop, or a failed crop, still accepts the original uncropped
            // image.
            toNext(imagePath);
        }
    }


}
