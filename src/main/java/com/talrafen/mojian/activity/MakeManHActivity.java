/*
 * Lets the user pick one of five cartoon styles, supply a photo from the album or the camera, crop
 * it square, and pass the image path with the chosen style to ConfirmImageActivity. The confirm
 * button starts the chain: the storage permission check, then a source dialog (with a camera
 * permission check on the camera route), then setValue, which records the original path and starts
 * the crop. onActivityResult then forwards the cropped file if it exists, or else the original.
 * The steps share imagePath, imageCropPath and chooseBean, and toNext reads all three's results to
 * build the StyleBean.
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

public class MakeManHActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private RecyclerView typeView;
    TextView tvConfirm;
    ImageView ivShow;
    private List<TypeBean> data;
    /**
     * Style currently selected; initData sets it to the first entry and each tap replaces it, and
     * toNext copies its type_value into the StyleBean.
     */
    TypeBean chooseBean;
    /**
     * Path of the picked photo, set only after setValue finds the file on disk; while it stays
     * empty, a successful crop result is ignored.
     */
    private String imagePath = "";
    /**
     * Destination the crop was told to write to, returned by startCropActivity before the crop
     * screen runs, so the file may never appear; onActivityResult checks for it.
     */
    private String imageCropPath = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makemanh);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout backMainLay = findViewById(R.id.back_main_lay);
        typeView = findViewById(R.id.type_choose_view);
        tvConfirm = findViewById(R.id.manhua_confirm_btn);
        ivShow = findViewById(R.id.choose_show_iv);
        // Runs after typeView is looked up, since both calls configure it, and initData also seeds
        // chooseBean, which toNext dereferences.
        setGLayoutManager();
        initData();
        backMainLay.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        backLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.back_main_lay:
                toMain();
                break;
            case R.id.manhua_confirm_btn:
                // Entry to the photo flow: permission, then source dialog, then crop, and
                // onActivityResult finishes it.
                initStoragePermission();
                break;
        }
    }
       /** 转到首页*/
    private void toMain() {
        // AppManager is given this class before MainActivity starts and this activity finishes, so
        // the main screen is shown instead of returning here.
        AppManager.getInstance().finishOtherActivity(MakeManHActivity.class);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private void initStoragePermission() {
        // The check is on read access, while the request asks for write access; a grant on either
        // path leads to the same source dialog.
        int readExternalStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseDialog();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseDialog();
        }

    }

    /**
     * Two routes: onChose goes straight to the album, and onPaiz must first hold the camera
     * permission before openCamera runs.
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
                int camera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                if (camera != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            openCamera();
                        }

                        @Override
                        public void onFailed(boolean never) {
                            ToastHelper.showToast("未授权相关权限，该功能无法使用");
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    openCamera();
                }
            }
        });
    }

    private void chooseImage() {
        // setCount(1) limits the album to one picture, which is why the callback reads only
        // photos.get(0); cancelling does nothing.
        EasyPhotos
                .createAlbum(this, false, false, GlideEngine.getInstance())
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


    private void openCamera() {
        // The capture is shared through the FileProvider authority named by the file_name string
        // resource, and the single result is handled like an album pick.
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        setValue(photos.get(0));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * An empty path is ignored silently. When a file exists at the path, the original is
     * remembered first so that it can stand in if the crop is cancelled, fails or writes nothing.
     */
    private void setValue(Photo photo) {
        if (!TextUtils.isEmpty(photo.path)) {
            // If no file exists under the path, the pick is rejected and nothing is cropped.
            String filesPath = photo.path;
            File file = new File(filesPath);
            if (file.exists()) {
                imagePath = filesPath;
                imageCropPath = startCropActivity(photo.uri);
            } else {
                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            }
        }

    }

    /**
     * Re-checks that the file exists because it may be the crop output or the original. For
     * example, with the fourth style selected, the StyleBean carries tool_type 1 and attribute_01
     * "sketch". This screen stays open under ConfirmImageActivity.
     */
    private void toNext(String imgPath) {
        File file = new File(imgPath);
        if (file.exists()) {
            imagePath = imgPath;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(1);
            styleBean.setAttribute_01(chooseBean.getType_value());
            Intent intent = new Intent(activity, ConfirmImageActivity.class);
            intent.putExtra("choose_bean", styleBean);
            startActivity(intent);
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    /**
     * 五个风格 日漫风 3D特效 手绘风 铅笔画 艺术特效
     */
    private void initData() {
        // List order matters: onItemClick maps positions 0 to 4 to preview images in this same
        // order, so reordering the beans needs the same change there.
        data = new ArrayList<>();
        TypeBean typeBean1 = new TypeBean();
        typeBean1.setType_name("日漫风");
        typeBean1.setType_value("anime");
        typeBean1.setType_imagen(R.mipmap.manhua_riman_normal);
        typeBean1.setType_images(R.mipmap.manhua_riman_select);
        TypeBean typeBean2 = new TypeBean();
        typeBean2.setType_name("3D特效");
        typeBean2.setType_value("3d");
        typeBean2.setType_imagen(R.mipmap.manhua_3d_normal);
        typeBean2.setType_images(R.mipmap.manhua_3d_select);
        TypeBean typeBean3 = new TypeBean();
        typeBean3.setType_name("手绘风");
        typeBean3.setType_value("handdrawn");
        typeBean3.setType_imagen(R.mipmap.manhua_shouhui_normal);
        typeBean3.setType_images(R.mipmap.manhua_shouhui_select);
        TypeBean typeBean4 = new TypeBean();
        typeBean4.setType_name("铅笔画");
        typeBean4.setType_value("sketch");
        typeBean4.setType_imagen(R.mipmap.manhua_qianbi_normal);
        typeBean4.setType_images(R.mipmap.manhua_qianbi_select);
        TypeBean typeBean5 = new TypeBean();
        typeBean5.setType_name("艺术特效");
        typeBean5.setType_value("artstyle");
        typeBean5.setType_imagen(R.mipmap.manhua_yishutexiao_normal);
        typeBean5.setType_images(R.mipmap.manhua_yishutexiao_select);
        data.add(typeBean1);
        data.add(typeBean2);
        data.add(typeBean3);
        data.add(typeBean4);
        data.add(typeBean5);
        CustomTypeAdapter adapter = new CustomTypeAdapter(activity, data, 0);
        typeView.setAdapter(adapter);
        // Marks the first entry as selected and makes chooseBean match it, so confirming without a
        // tap uses the "anime" value.
        adapter.setSelect(0);
        chooseBean = data.get(0);
        adapter.setOnItemClick(new CustomTypeAdapter.OnItemClick() {
            @Override
            public void onItemClick(int p) {
                chooseBean = data.get(p);
                adapter.setSelect(p);
                // Redraws all items after the selection moves, so that the old and new entries can
                // change images.
                adapter.notifyDataSetChanged();
                // Positions outside 0 to 4 change the selection but leave the preview image as it
                // was.
                if (p == 0) {
                    ivShow.setImageResource(R.mipmap.manhualvjing_datu_riman);
                } else if (p == 1) {
                    ivShow.setImageResource(R.mipmap.manhualvjing_datu_3dtexiao);
                } else if (p == 2) {
                    ivShow.setImageResource(R.mipmap.manhualvjing_datu_shouhuifeng);
                } else if (p == 3) {
                    ivShow.setImageResource(R.mipmap.manhualvjing_datu_qianbihua);
                } else if (p == 4) {
                    ivShow.setImageResource(R.mipmap.manhualvjing_datu_yishutexiao);
                }
            }
        });
    }

    private void setGLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        typeView.setLayoutManager(layoutManager);
        // With no item animator, the full refresh on each tap redraws without change animations.
        typeView.setItemAnimator(null);
        typeView.setNestedScrollingEnabled(false);
        typeView.setHasFixedSize(true);//RecyclerView大小固定
        typeView.setFocusable(false);
    }

    /**
     * 图片裁剪
     */
    public String startCropActivity(Uri savedUri) {
        // Crop output goes to a CacheImg folder on external storage, named like
        // crop_image_<currentTime>.jpg; the folder is created before UCrop starts so that it can
        // write there.
        String path = Environment.getExternalStorageDirectory().getPath() + "/CacheImg/";
        String fileName = "crop_image_" + DateUtils.currentTime() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(path, fileName));
        File file = new File(path);
        // 如果文件夹不存在
        if (!file.exists()) {
            // 创建文件夹
            file.mkdirs();
        }
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));

        options.setToolbarTitle("裁剪");//裁剪页面的标题

        options.setHideBottomControls(true);//隐藏 底部控制栏 不让旋转,
        //图片格式
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);//压缩的质量

        options.setFreeStyleCropEnabled(true);//自由裁剪

        // The frame starts at 1:1 and the saved result is limited to 512 by 512 pixels, written as
        // JPEG at quality 100.
        UCrop uCrop = UCrop.of(savedUri, destinationUri)
                .withAspectRatio(1, 1)// 宽高比例
                .withMaxResultSize(512, 512)//大小
                .withOptions(options);
        // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP; the returned string
        // is the same file as destinationUri, kept so that onActivityResult can look for it.
        uCrop.start(this);
        return path + fileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断为ok
        if (resultCode == RESULT_OK) {
            // Only a crop result is handled on success. If the crop file exists, it is used;
            // otherwise the original is used. For example, a set imageCropPath with no file behind
            // it still forwards imagePath.
            switch (requestCode) {
                case UCrop.REQUEST_CROP://裁剪
                    if (!TextUtils.isEmpty(imagePath)) {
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
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED || resultCode == UCrop.RESULT_ERROR) {
            // A cancelled or failed crop forwards the uncropped image.
            toNext(imagePath);
        }
    }
}
