/*
 * Lets the user pick a face image and a body image, each from the album or the camera, crop each
 * one to a square, and upload both, then opens a result screen with what the server returns. A tap
 * on either slot passes the slot code 100 (face) or 101 (body) through the storage check, the
 * source dialog and the album or camera, until the pick callback stores it in choseType. setValue
 * records the original path and a planned crop path, then launches UCrop. onActivityResult then
 * calls setImage, which uses the crop file if it exists and otherwise the original, filling
 * facePath or bodyPath and showing a preview. The confirm button needs both paths before
 * uploadImage compresses, Base64-encodes and posts them.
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
import android.widget.LinearLayout;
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

public class MakeFaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tap targets and previews for the face slot (1) and the body slot (2); lay1 and lay2 get a
     * dark background and ivChose1 and ivChose2 become visible once that slot has an image.
     */
    private RelativeLayout allLay1, allLay2;
    private LinearLayout lay1, lay2;
    private ImageView ivChose1, ivChose2;
    private TextView tvConfirm;

    private Activity activity;
    /**
     * Assigned only inside the album or camera result callback, so it names the slot that the
     * pending crop result belongs to; setValue and setImage both branch on it.
     */
    private int choseType; //100面部/101身体

    /**
     * setValue sets each original and crop pair together; the crop path is only where UCrop was
     * asked to write, so that file may not exist.
     */
    private String headImg;//原图头像
    private String headCropImg; //裁剪过的头像
    private String bodyImg;//原图身体
    private String bodyCropImg; //裁剪过的身体
    /**
     * A new dialog is created on every upload; only onError and onStatus dismiss it.
     */
    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and routes all five tap targets to onClick.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_face);
        activity = this;
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout backMainLay = findViewById(R.id.back_main_lay);

        allLay1 = findViewById(R.id.choose_all_lay1);
        allLay2 = findViewById(R.id.choose_all_lay2);
        lay1 = findViewById(R.id.chose_image_lay1);
        lay2 = findViewById(R.id.chose_image_lay2);
        ivChose1 = findViewById(R.id.choose_show_iv1);
        ivChose2 = findViewById(R.id.choose_show_iv2);
        tvConfirm = findViewById(R.id.face_confirm_btn);

        backLay.setOnClickListener(this);
        allLay2.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        allLay1.setOnClickListener(this);
        backMainLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_all_lay1:
                initStoragePermission(100);
                break;
            case R.id.choose_all_lay2:
                initStoragePermission(101);
                break;
            case R.id.face_confirm_btn:
                // Checks the paths that setImage set, not the raw picks, so a slot where neither
                // the crop nor the original file existed still blocks the upload.
                if (TextUtils.isEmpty(facePath)) {
                    ToastHelper.showCenterToast("请选取面部图片");
                    return;
                }
                if (TextUtils.isEmpty(bodyPath)) {
                    ToastHelper.showCenterToast("请选取身体图片");
                    return;
                }
                uploadImage();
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
        // Asks AppManager to finish the other activities, then opens MainActivity and finishes
        // this one.
        AppManager.getInstance().finishOtherActivity(MakeFaceActivity.class);
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Written by setImage, then overwritten in uploadImage with whatever path ImageUtil.getimage
     * returns.
     */
    private String facePath, bodyPath; //面部图片地址/身体图片地址

    /*
     * 图片转成字符串
     * */

    public String encodeFile(File imageFile) {
        // Reads the whole file into memory and returns it as one Base64 string; on an IOException,
        // such as a missing file, it prints the trace and returns an empty string instead of
        // throwing.
        byte[] inData;
        try {
            inData = FileUtils.readFileToByteArray(imageFile);
            return Base64.encodeBase64String(inData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String encodeFile(String imagePath) {
        // Overload that takes a path string and wraps it in a File.
        return encodeFile(new File(imagePath));
    }

    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    private void uploadImage() {
        // The loading dialog appears before the compression and encoding work, which runs on the
        // calling thread.
        showLoad();
        // Reassigns the fields themselves, so a second confirm passes the paths already returned
        // by getimage back into it.
        facePath = ImageUtil.getimage(facePath);
        bodyPath = ImageUtil.getimage(bodyPath);
        String img = encodeFile(facePath);
        String template_img = encodeFile(bodyPath);
        // The face goes in img and the body in img_template, together with the cached user id and
        // the channel and version strings from resources.
        Map<String, String> param = new HashMap<>();
        param.put("img", img);
        param.put("img_template", template_img);
        param.put("id_user", SharePManager.getCachedUserid());
        param.put("qudao", getString(R.string.youmeng_channel));
        param.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        // Sets the base address on the manager returned by getInstance before the request service
        // is used to build the upload call.
        retrofitManager.setHEADER_URL("https://api.example/face/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().upLoadFace(param), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty result opens nothing; a non-empty one is passed to FaceResultActivity
                // as image_path, with image_type 1.
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent(activity, FaceResultActivity.class);
                    intent.putExtra("image_path", result);
                    intent.putExtra("image_type", 1);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) loading.dismiss();
            }

            @Override
            public void onStatus(ErrorBean status) {
                if (loading != null) loading.dismiss();
                // Falls back to a fixed completion message when the status carries none.
                ToastHelper.showCenterToast(TextUtils.isEmpty(status.getMessage()) ? "操作完成" : status.getMessage());
            }
        }));

    }

    /**
     * Tests READ_EXTERNAL_STORAGE; when it is not granted, it requests WRITE_EXTERNAL_STORAGE
     * through PermissionUtil and opens the source dialog only on success, while a refusal shows a
     * toast and nothing else.
     */
    private void initStoragePermission(final int chose) {
        //读写
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseDialog(chose);
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            //有权限了执行相关逻辑
            showChooseDialog(chose);
        }
    }

    //打开相册
    private void chooseImage(final int chose) {
        // Selection is limited to one photo, which is why the callback reads only index 0.
        EasyPhotos.createAlbum(MakeFaceActivity.this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        // The slot code is stored only once a photo comes back, so a cancelled
                        // pick leaves choseType at the previous slot.
                        choseType = chose;
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    //自定义打开图库或者相机的dialog
    private void showChooseDialog(final int chose) {
        // onChose goes straight to the album; onPaiz first checks CAMERA, requests it if missing,
        // and opens the camera only once it is granted.
        final DialogCamera dialogCamera = new DialogCamera(activity);
        dialogCamera.showCameraDialog();
        dialogCamera.setOnClick(new DialogCamera.OnClick() {
            @Override
            public void onChose() {
                chooseImage(chose);
            }

            @Override
            public void onPaiz() {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            openCamera(chose);
                        }

                        @Override
                        public void onFailed(boolean never) {
                            ToastHelper.showToast("未授权相关权限，该功能无法使用");
                        }
                    }, Manifest.permission.CAMERA);

                } else {
                    //有权限了执行相关逻辑
                    openCamera(chose);
                }
            }
        });
    }

    //打开相机
    private void openCamera(final int chose) {
        // Uses the file provider authority from resources, so the camera can write to a shared
        // file.
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "照片路径" + photos.get(0).path);
                        choseType = chose;
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /*
     * 处理相册相机回调的路径
     * */

    private void setValue(final Photo p) {
        // Code 100 fills the head pair; any other code fills the body pair.
        if (choseType == 100) {
            headImg = "";
            headCropImg = "";
            headImg = p.path;
            // The returned crop path is stored before UCrop finishes, so setImage has to check
            // later whether that file was actually written.
            headCropImg = startCropActivity(p.uri);
        } else {
            bodyCropImg = "";
            bodyImg = "";
            bodyImg = p.path;
            bodyCropImg = startCropActivity(p.uri);
        }
    }

    public String startCropActivity(final Uri uri) {
        // Builds the destination under CacheImg on external storage, for example crop_image_T.jpg
        // when DateUtils.currentTime returns T, and creates the folder if needed.
        String dirpath = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        String imgname = "crop_image_" + DateUtils.currentTime() + ".jpg";
        Uri uriDestination = Uri.fromFile(new File(dirpath, imgname));
        File f = new File(dirpath);
        if (!f.exists()) f.mkdirs();
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("裁剪");
        // Along with the options below, this crop opens with a 1:1 frame that can be freely
        // resized, caps the output at 512 by 512, and saves it as JPEG at quality 100.
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//设置压缩格式
        options.setCompressionQuality(100); //压缩度
        options.setFreeStyleCropEnabled(true);//自由选择裁切框
        // Starts the crop for a result on this activity; the method returns the destination path
        // at once, before any crop exists.
        UCrop.of(uri, uriDestination)
                .withAspectRatio(1, 1) //裁剪比例
                .withMaxResultSize(512, 512) //最大宽高
                .withOptions(options)
                .start(this);
        return dirpath + imgname;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with UCrop.REQUEST_CROP triggers setImage; other successful
        // request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    setImage();
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR) { // cancelled, 裁剪错误
            setImage();
        }
    }

    private void setImage() {
        // Does nothing when either stored path for the slot is empty. It prefers the crop file,
        // falls back to the original if no crop was written, and if neither exists it shows an
        // error toast and leaves the slot's upload path as it was.
        if (choseType == 100) {
            if (!TextUtils.isEmpty(headImg) && !TextUtils.isEmpty(headCropImg)) {
                File originalFile = new File(headImg);
                LogUtil.log("选照片裁剪后" + headCropImg);
                File cropFile = new File(headCropImg);
                if (!cropFile.exists()) {
                    if (originalFile.exists()) {
                        facePath = headImg;
                        lay1.setBackgroundResource(R.drawable.lay_transblack50_bj);
                        ivChose1.setVisibility(View.VISIBLE);
                        ImageUtil.loadZImgs(activity, facePath, ivChose1);
                    } else {
                        ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                    }
                } else {
                    facePath = headCropImg;
                    lay1.setBackgroundResource(R.drawable.lay_transblack50_bj);
                    ivChose1.setVisibility(View.VISIBLE);
                    ImageUtil.loadZImgs(activity, facePath, ivChose1);
                }
            }
        } else {
            // Same rules as the face branch, applied to the body pair, bodyPath and the second
            // slot's views.
            if (!TextUtils.isEmpty(bodyImg) && !TextUtils.isEmpty(bodyCropImg)) {
                File originalFile = new File(bodyImg);
                File cropFile = new File(bodyCropImg);
                if (!cropFile.exists()) {
                    if (originalFile.exists()) {
                        bodyPath = bodyImg;
                        lay2.setBackgroundResource(R.drawable.lay_transblack50_bj);
                        ivChose2.setVisibility(View.VISIBLE);
                        ImageUtil.loadZImgs(activity, bodyPath, ivChose2);
                    } else {
                        ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                    }
                } else {
                    bodyPath = bodyCropImg;
                    lay2.setBackgroundResource(R.drawable.lay_transblack50_bj);
                    ivChose2.setVisibility(View.VISIBLE);
                    ImageUtil.loadZImgs(activity, bodyPath, ivChose2);
                }
            }
        }
    }
}
