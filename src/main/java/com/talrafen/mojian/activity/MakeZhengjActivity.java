/*
 * Lets the user pick one of three background options, take or choose a single photo, square-crop
 * it, and pass the result on to ConfirmImageActivity. The confirm button opens a warning dialog,
 * then storage permission is checked, then a camera-or-album dialog opens, and both sources feed
 * setValue. setValue records the original path and starts UCrop, which stores the expected crop
 * path before the crop has even run. onActivityResult uses the crop file if it exists and
 * otherwise the original, and toNext packs that path with chooseBean's type value into a
 * StyleBean. imagePath, imageCropPath and chooseBean are the state shared across these
 * asynchronous steps.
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
import com.talrafen.mojian.utils.dialogutil.DialogWarnChose;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeZhengjActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private RecyclerView typeView;
    TextView tvConfirm;
    ImageView ivShow;
    private List<TypeBean> data;
    /**
     * Set to the first entry in initData before any click can happen, so toNext can read it; item
     * clicks replace it, and its type value becomes attribute_01 of the StyleBean.
     */
    TypeBean chooseBean;
    /**
     * Holds the path of the chosen original. It stays empty until setValue finds
     * the file, and later steps fall back to it when no crop file exists.
     */
    private String imagePath = "";
    /**
     * Output path chosen by startCropActivity when the crop starts; the file only exists if the
     * crop succeeded, which is why onActivityResult checks it before use.
     */
    private String imageCropPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_zhengj);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout backMainLay = findViewById(R.id.back_main_lay);
        typeView = findViewById(R.id.type_choose_view);
        tvConfirm = findViewById(R.id.zhengj_confirm_btn);
        ivShow = findViewById(R.id.choose_show_iv);
        // The horizontal layout manager is attached before initData sets the adapter on the same
        // RecyclerView.
        setGLayoutManager();
        initData();
        backMainLay.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        backLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.back_main_lay:
                toMain();
                break;
            case R.id.zhengj_confirm_btn:
                // The warning dialog stands between the button and the photo flow: only its
                // OnClick callback goes on to the permission check, so dismissing it another way
                // stops here.
                DialogWarnChose warnChose = new DialogWarnChose(activity);
                warnChose.showWarn();
                warnChose.setOnClick(new DialogWarnChose.OnClick() {
                    @Override
                    public void onClick() {
                        initStoragePermission();
                    }
                });
                break;
        }
    }

    private void toMain() {
        // After the AppManager call, MainActivity is started and this screen finishes itself, so
        // back navigation does not return here.
        AppManager.getInstance().finishOtherActivity(MakeZhengjActivity.class);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private void initStoragePermission() {
        // When the permission is already granted the chooser opens at once; otherwise only
        // PermissionUtil's success callback opens it, and a refusal just shows a toast and ends
        // the flow.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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
            showChooseDialog();
        }
    }

    private void chooseImage() {
        // setCount(1) limits the album to one selection, which is what lets onResult read index 0
        // without checking the list size.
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
                // The camera needs its own CAMERA permission on top of the storage check done
                // before this dialog opened.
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
                    openCamera();
                }
            }
        });

    }

    private void openCamera() {
        // The file provider authority comes from a string resource, and a captured photo goes
        // through the same setValue and crop path as an album pick.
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

    /**
     * Checks that the file exists once more before leaving; tool_type 4 marks this flow, and for
     * example a tap on the second item sends attribute_01 "1".
     */
    private void toNext(String path) {
        File file = new File(path);
        if (file.exists()) {
            imagePath = path;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(4);
            styleBean.setAttribute_01(chooseBean.getType_value());//0 白 1蓝 2红
            Intent intent = new Intent(activity, ConfirmImageActivity.class);
            intent.putExtra("choose_bean", styleBean);
            startActivity(intent);
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }


    /**
     * Builds the three options in the order "0", "1", "2", so each list position equals its type
     * value; item 0 is preselected in both the adapter and chooseBean.
     */
    private void initData() {
        data = new ArrayList<>();
        TypeBean bean = new TypeBean();
        bean.setType_name("白色底");
        bean.setType_value("0");
        bean.setType_images(R.mipmap.ic_zhengjian_sel);
        bean.setType_imagen(R.mipmap.ic_zhengjian_normal);
        TypeBean bean1 = new TypeBean();
        bean1.setType_value("1");
        bean1.setType_name("蓝色底");
        bean1.setType_images(R.mipmap.ic_zhengjian_sel);
        bean1.setType_imagen(R.mipmap.ic_zhengjian_normal);
        TypeBean bean2 = new TypeBean();
        bean2.setType_value("2");
        bean2.setType_name("红色底");
        bean2.setType_images(R.mipmap.ic_zhengjian_sel);
        bean2.setType_imagen(R.mipmap.ic_zhengjian_normal);
        data.add(bean);
        data.add(bean1);
        data.add(bean2);

        CustomTypeAdapter adapter = new CustomTypeAdapter(activity, data, 0);
        typeView.setAdapter(adapter);
        adapter.setSelect(0);
        chooseBean = data.get(0);
        adapter.setOnItemClick(new CustomTypeAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                chooseBean = data.get(position);
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
                // Only positions 0 to 2 change the preview, which covers exactly the three items
                // added above.
                if (position == 0) {
                    ivShow.setImageResource(R.mipmap.zhengjianzhao_datu_baidi);
                } else if (position == 1) {
                    ivShow.setImageResource(R.mipmap.zhengjianzhao_datu_landi);
                } else if (position == 2) {
                    ivShow.setImageResource(R.mipmap.zhengjianzhao_datu_hongdi);
                }
            }
        });

    }

    private void setGLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        typeView.setLayoutManager(manager);
        // With no item animator, the notifyDataSetChanged on each selection redraws the items
        // without change animations.
        typeView.setItemAnimator(null);
        typeView.setNestedScrollingEnabled(false);
        typeView.setHasFixedSize(true);
        typeView.setFocusable(false);
    }

    /**
     * An empty path is ignored without feedback, while a path whose file is missing shows a toast;
     * only an existing file is recorded and sent to cropping.
     */
    private void setValue(Photo photo) {
        if (!TextUtils.isEmpty(photo.path)) {
            String path = photo.path;
            File file = new File(path);
            if (file.exists()) {
                imagePath = path;
                imageCropPath = startCropActivity(photo.uri);
            } else {
                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            }
        }
    }

    /**
     * Builds a timestamped name such as crop_image_<time>.jpg under CacheImg on external storage
     * and creates the folder if needed. It then starts UCrop with a 1:1 ratio, free-style
     * cropping, 512x512 maximum and JPEG quality 100. UCrop reports back to onActivityResult with
     * REQUEST_CROP.
     */
    public String startCropActivity(Uri uri) {
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        String fileName = "crop_image_" + DateUtils.currentTime() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(filePath, fileName));
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("裁剪");
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);
        // Returns at once, before the user has cropped anything, so callers must not assume the
        // file exists yet.
        return filePath + fileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop path is used only if it was set and its file exists; in every other case the
        // original imagePath is used. Nothing happens when imagePath was never set.
        if (resultCode == RESULT_OK) {//成功
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (TextUtils.isEmpty(imageCropPath)) {
                            toNext(imagePath);
                        } else {
                            File f = new File(imageCropPath);
                            if (f.exists()) {
                                toNext(imageCropPath);
                            } else {
                                toNext(imagePath);
                            }
                        }
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR) {//取消
            // A cancelled or failed crop still continues with the uncropped original.
            toNext(imagePath);
        }
    }


}
