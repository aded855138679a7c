/*
 * Shows the ID photos passed in the launching Intent, lets the user switch between a one-inch and
 * a two-inch version, and saves the chosen one as a PNG file in external storage. onCreate reads
 * the "image_entry" list, sizes the preview frame, then initData binds two size entries to a
 * horizontal RecyclerView whose clicks update chooseBean and the preview. The save button goes
 * through a storage permission check to downMethod, which builds a file name and starts a thread
 * that streams the selected URL into a file. That thread reports back through mHandler, with 1 for
 * success and 2 for failure, and mHandler dismisses the loading dialog and on success offers a way
 * back to the main screen.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.adapter.CustomTypeAdapter;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.TypeBean;
import com.talrafen.mojian.bean.ZhengJBean;
import com.talrafen.mojian.utils.baseutils.AppManager;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogImagePath;
import com.talrafen.mojian.utils.dialogutil.DialogLoading;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.talrafen.mojian.utils.screenutil.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：证件照结果页面
 */
public class ZhengjResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Frame around the preview image; its size and background are always switched together with
     * ivShow's size.
     */
    RelativeLayout parentLay;
    ImageView ivShow;

    private RecyclerView typeView;
    private Activity activity;
    private List<TypeBean> data;
    private List<ZhengJBean> imageData;
    /**
     * Size entry that the save action uses; set to the first entry in initData and replaced on
     * every item click.
     */
    TypeBean chooseBean;
    /**
     * A new dialog is created on each showLoad call; mHandler or downMethod dismisses it.
     */
    private DialogLoading loading;

    /**
     * Built in downMethod and read by the download thread; an empty value makes the thread skip
     * the download and send message 2.
     */
    String down_name;//下载文件的名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhengj_result);
        activity = this;
        AppUtil.setBarTextColor(activity, true);

        // Unchecked cast of a Serializable extra expected to hold ZhengJBean items; it may be
        // null, which the checks below and in initData handle.
        imageData = (List<ZhengJBean>) getIntent().getSerializableExtra("image_entry");

        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout mainLay = findViewById(R.id.back_main_lay);
        typeView = findViewById(R.id.type_choose_view);
        TextView saveBtn = findViewById(R.id.zhengj_save_btn);
        parentLay = findViewById(R.id.parent_lay);
        ivShow = findViewById(R.id.choose_show_iv);

        // The first image is shown first: 200x280 dp inside a 228x308 dp frame, leaving a 14 dp
        // border on every side, the same sizes used when entry 0 is clicked.
        if (imageData != null && !imageData.isEmpty()) {
            ViewGroup.LayoutParams para = ivShow.getLayoutParams();
            para.width = DensityUtil.dip2px(activity, 200);
            para.height = DensityUtil.dip2px(activity, 280);
            ivShow.setLayoutParams(para);
            ViewGroup.LayoutParams rPara = parentLay.getLayoutParams();
            rPara.width = DensityUtil.dip2px(activity, 228);
            rPara.height = DensityUtil.dip2px(activity, 308);
            parentLay.setLayoutParams(rPara);
            parentLay.setBackgroundResource(R.mipmap.ic_xiao);

            ImageUtil.loadImgZj(activity, imageData.get(0).getImg_url(), ivShow);
        }
        // The layout manager is attached before initData sets the adapter.
        setGLayoutManager();
        initData();

        mainLay.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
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
            case R.id.zhengj_save_btn: {
                //下载
                initStoragePermission();
            }
        }
    }

    private void toMain() {
        // AppManager is asked to finish the activities other than this one, so MainActivity starts
        // on a cleared stack, and then this page finishes as well.
        AppManager.getInstance().finishOtherActivity(ZhengjResultActivity.class);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /**
     * Entry index matches the imageData index: entry 0 gets image 0 and entry 1 gets image 1 only
     * when the list has two items; an entry left without a URL stays in the list.
     */
    private void initData() {
        data = new ArrayList<>();
        TypeBean bean_one = new TypeBean();
        bean_one.setType_name("1寸照片");
        bean_one.setType_value("1");
        if (imageData != null && !imageData.isEmpty()) {
            bean_one.setType_url(imageData.get(0).getImg_url());
        }
        bean_one.setType_images(R.mipmap.ic_zhengjian_sel);
        bean_one.setType_imagen(R.mipmap.ic_zhengjian_normal);
        TypeBean bean_two = new TypeBean();
        bean_two.setType_name("2寸照片");
        bean_two.setType_value("2");
        if (imageData != null && imageData.size() > 1) {
            bean_two.setType_url(imageData.get(1).getImg_url());
        }
        bean_two.setType_images(R.mipmap.ic_zhengjian_sel);
        bean_two.setType_imagen(R.mipmap.ic_zhengjian_normal);

        data.add(bean_one);
        data.add(bean_two);
        CustomTypeAdapter adapter = new CustomTypeAdapter(activity, data, 0);
        typeView.setAdapter(adapter);
        // Highlighting item 0 and setting chooseBean to entry 0 keep the visible selection and the
        // save target in step from the start.
        adapter.setSelect(0);
        chooseBean = data.get(0);
        adapter.setOnItemClick(new CustomTypeAdapter.OnItemClick() {
            @Override
            public void onItemClick(int pos) {
                // The selection changes before the URL check, so clicking an entry without an
                // image still selects it but leaves the preview unchanged.
                chooseBean = data.get(pos);
                if (!TextUtils.isEmpty(data.get(pos).getType_url())) {
                    if (pos == 1) {
                        // Two-inch preview: 260x364 dp in a 288x392 dp frame, the same 5:7 ratio
                        // and 14 dp border as the one-inch sizes.
                        ViewGroup.LayoutParams para = ivShow.getLayoutParams();
                        para.width = DensityUtil.dip2px(activity, 260);
                        para.height = DensityUtil.dip2px(activity, 364);
                        ivShow.setLayoutParams(para);
                        ViewGroup.LayoutParams rPara = parentLay.getLayoutParams();
                        rPara.width = DensityUtil.dip2px(activity, 288);
                        rPara.height = DensityUtil.dip2px(activity, 392);
                        parentLay.setLayoutParams(rPara);
                        parentLay.setBackgroundResource(R.mipmap.ic_da);
                    } else if (pos == 0) {
                        ViewGroup.LayoutParams para = ivShow.getLayoutParams();
                        para.width = DensityUtil.dip2px(activity, 200);
                        para.height = DensityUtil.dip2px(activity, 280);
                        ivShow.setLayoutParams(para);
                        ViewGroup.LayoutParams rPara = parentLay.getLayoutParams();
                        rPara.width = DensityUtil.dip2px(activity, 228);
                        rPara.height = DensityUtil.dip2px(activity, 308);
                        parentLay.setLayoutParams(rPara);
                        parentLay.setBackgroundResource(R.mipmap.ic_xiao);
                    }
                    ImageUtil.loadImgZj(activity, data.get(pos).getType_url(), ivShow);
                }
                adapter.setSelect(pos);
                // A full refresh lets the previously selected item redraw in its unselected state.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setGLayoutManager() {
        // Items run in one horizontal row; with no item animator, notifyDataSetChanged redraws
        // without change animations.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        typeView.setLayoutManager(linearLayoutManager);
        typeView.setItemAnimator(null);
        typeView.setNestedScrollingEnabled(false);
        typeView.setHasFixedSize(true);
        typeView.setFocusable(false);
    }

    private void initStoragePermission() {
        // Permission is requested only when not yet granted; both the granted path and the
        // already-held path end in downMethod, while a refusal only shows a toast.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {//申请写入权限
                @Override
                public void onSucceed() {
                    //开始下载
                    downMethod();
                }

                @Override
                public void onFailed(boolean never) {
                    //权限被拒
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            downMethod();
        }
    }

    private void downMethod() {
        // The loading dialog appears before the image check, so the empty case has to dismiss it
        // right away.
        showLoad();
        //判断图片是否存在
        if (imageData == null || imageData.isEmpty()) {
            loading.dismiss();
        } else {
            // Example: with the two-inch entry chosen the name becomes "证件照_2寸照片_2_" followed by
            // DateUtils.currentTime(), and downFile then appends ".png".
            down_name = "证件照" + "_";
            down_name = down_name + chooseBean.getType_name() + "_" + chooseBean.getType_value() + "_" + DateUtils.currentTime();
        }
        // Network and file work run off the main thread; results return through mHandler so the
        // dialogs are handled on the UI thread.
        new Thread() {
            public void run() {
                if (TextUtils.isEmpty(down_name)) {
                    ToastHelper.showCenterToast("下载链接错误，请重新选择图片生成后下载");
                    mHandler.sendEmptyMessage(2);
                } else {
                    downFile(chooseBean.getType_url(), down_name, ".png");
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread here; message 1 means the file was saved, message 2 means failure or nothing to save.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On success the dialog's button leads to toMain, which closes this page and the
            // others.
            if (1 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
                DialogImagePath dialog = new DialogImagePath(activity);
                dialog.showWarn();
                dialog.setOnClick(new DialogImagePath.OnClick() {
                    @Override
                    public void onClick() {
                        //查看-回到首页
                        toMain();
                    }
                });
            } else if (2 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
            }
        }
    };

    //下载文件的路径
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Images/";

    /**
     * 下载文件
     */
    public void downFile(String fileUrl, String fileName, String fileType) {
        // The file lands in the Images folder under the external storage root, for example
        // Images/<name>.png.
        String filePath = PATH_FINAL_FILE + fileName + fileType;
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            File file = new File(filePath);
            File parent = file.getParentFile();
            // The Images folder is created on the first save; mkdirs creates any missing parent
            // folders too.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[1024];
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream; len
            // holds the byte count actually read, so the last short chunk is written exactly.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // The file is scanned after the copy so the gallery lists it, and the success message
            // is sent before the streams are closed.
            scanFile(activity, filePath);
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Here and above, the field is read once, because onDestroy can set mHandler to null
            // while the download thread is still running.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 更新图库
     *
     * @param filePath filePath路径
     */
    private void scanFile(Activity context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed and the field is nulled, so messages the download thread
        // tries to send after the page closes are dropped instead of opening dialogs on a finished
        // activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
