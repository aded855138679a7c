/*
 * Shows the finished image whose path arrives in the "image_path" extra, and saves a copy of it on
 * request. The save button checks write-storage permission, then a worker thread opens imagePath
 * as a URL and copies it into a timestamped PNG under PATH_FINAL_FILE. It then asks the media
 * scanner to index the file and sends message 1 to mHandler, which shows a dialog whose click
 * leads to toMain. onDestroy clears and nulls mHandler, so a copy that finishes after the screen
 * closes skips the dialog. The back-to-main button uses toMain as well.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.utils.baseutils.AppManager;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogImagePath;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FaceResultActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * Created while the activity is constructed, on the main thread, so handleMessage runs there
     * and can show UI. Only what == 1 is handled, and only downFile sends it, after the file is
     * written.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1==msg.what){
                DialogImagePath dialogImagePath = new DialogImagePath(activity);
                dialogImagePath.showWarn();
                dialogImagePath.setOnClick(new DialogImagePath.OnClick() {
                    @Override
                    public void onClick() {
                        toMain();
                    }
                });
            }
        }
    };
    /**
     * Holds the "image_path" extra. downFile passes it to URL, so it must be a form URL can open.
     * A malformed value throws MalformedURLException, an IOException, which ends in the catch.
     */
    private String imagePath = "";
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Images/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_result);
        activity=this;
        AppUtil.setBarTextColor(this,true);

        ImageView finalImageView = findViewById(R.id.final_show_iv);
        TextView saveButton = findViewById(R.id.result_save_btn);
        RelativeLayout backLayout = findViewById(R.id.back_lay);
        RelativeLayout backMainLayout = findViewById(R.id.back_main_lay);

        Intent passIntent = getIntent();
        imagePath = passIntent.getStringExtra("image_path");
        ImageUtil.loadZImgs(activity,imagePath,finalImageView);

        saveButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backMainLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.result_save_btn:
                initStoragePermission();
                break;
            case R.id.back_main_lay:
                toMain();
                break;
            default:
                break;
        }
    }

    private void toMain() {
        // AppManager is given this class before MainActivity starts; finish() then closes this
        // screen as well.
        AppManager.getInstance().finishOtherActivity(FaceResultActivity.class);
        Intent mainIntent = new Intent(activity,MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * 动态存储权限相关
     */
    private void initStoragePermission() {
        boolean lacksPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (lacksPermission) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    downMethod();
                }

                @Override
                public void onFailed(boolean isPermanentlyDenied) {
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            //有存储权限，直接下载
            downMethod();
        }
    }

    /**
     * Runs the copy off the main thread, because the URL connection blocks. The name is a fixed
     * prefix plus DateUtils.currentTime() with ".png" added.
     */
    private void downMethod() {
        new Thread() {
            @Override
            public void run() {
                String nameWithoutExtension = "换脸_" + DateUtils.currentTime();
                String extension = ".png";
                downFile(imagePath, nameWithoutExtension, extension);
            }
        }.start();
    }
    /**
     * 下载文件
     * @param urlStr 下载地址
     */
    public void downFile(String urlStr,String name,String suffix) {
        // For a name "换脸_T" and suffix ".png", the path is PATH_FINAL_FILE + "换脸_T.png".
        String targetPath = PATH_FINAL_FILE + name + suffix;
        try {
            URL url = new URL(urlStr);
            InputStream is = url.openConnection().getInputStream();
            File file = new File(targetPath);
            File parentFile = file.getParentFile();
            // Missing folders are created first; if that does not work, FileOutputStream throws
            // FileNotFoundException, which the catch handles.
            if (parentFile!=null){
                if (!parentFile.exists()){
                    parentFile.mkdirs();
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int ch;
            // read returns the count actually read, or -1 at the end, so only ch bytes of buf are
            // written each pass.
            while ((ch = is.read(buf)) != -1) {
                fos.write(buf, 0, ch);
            }
            // Scanning runs before the dialog is triggered, so the gallery entry is requested by
            // the time the user sees the prompt.
            scanFile(activity,targetPath);
            // 页面可能已销毁，此时mHandler为null
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            //关闭流
            is.close();
            fos.close();
        }catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showCenterToast("保存失败");
        }
    }

    private void scanFile(Activity activity, String path) {
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file Uri asks the media scanner to
        // add the new image to the gallery.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        activity.sendBroadcast(scanIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null!=mHandler){
            // Removing pending messages drops a queued message 1, and nulling the field makes
            // downFile skip sending one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
    }
}
