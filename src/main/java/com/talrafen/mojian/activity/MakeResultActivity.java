/*
 * Shows a finished image loaded from the "image_path" extra and, on save, downloads it to a public
 * Images folder so that it appears in the gallery. The save button checks write permission, shows
 * a loading dialog, and copies the image on a worker thread. The file name depends on the
 * "image_type" extra. The worker reports success or failure as message 1 or 2 through mHandler,
 * which runs on the main thread and updates the dialogs. onDestroy clears mHandler so that a late
 * download posts nothing, and key presses get no default handling.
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
import android.view.KeyEvent;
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
import com.talrafen.mojian.utils.dialogutil.DialogLoading;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MakeResultActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivShow;
    /**
     * Opened as a java.net.URL in downFile, so it must be a URL string; it is also what ImageUtil
     * loads into ivShow.
     */
    private String imagePath = "";
    private Activity activity;
    /**
     * Created by showLoad just before the download thread starts and dismissed by mHandler on
     * either outcome.
     */
    private DialogLoading loading;
    /**
     * Selects the file-name prefix in getFileName; it defaults to 0 when the extra is absent.
     */
    private int imageType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sg_result);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        ivShow = findViewById(R.id.final_show_iv);
        TextView tvSave = findViewById(R.id.shig_save_btn);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        RelativeLayout backMainLay = findViewById(R.id.back_main_lay);
        imagePath = getIntent().getStringExtra("image_path");
        imageType = getIntent().getIntExtra("image_type", 0);
        ImageUtil.loadZImgs(activity, imagePath, ivShow);
        backMainLay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        tvSave.setOnClickListener(this);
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
            case R.id.shig_save_btn:
                initStoragePermission();
                break;
        }
    }

    private void toMain() {
        AppManager.getInstance().finishOtherActivity(MakeResultActivity.class);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private void initStoragePermission() {
        int writeExternalStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    downMethod();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            downMethod();
        }
    }

    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /**
     * The loading dialog is shown on the main thread, and the network copy then runs on its own
     * thread, because network I/O is not allowed on the main thread.
     */
    private void downMethod() {
        showLoad();
        new Thread() {
            @Override
            public void run() {
                String fileName = getFileName();
                downFile(imagePath, fileName, ".png");
            }
        }.start();
    }

    /**
     * For example, imageType 2 gives "黑白" plus the current time. Values other than 1, 2, 5 and 6,
     * including the default 0, fall through to the same prefix as 5.
     */
    private String getFileName() {
        if (imageType == 1) {
            return "漫画" + DateUtils.currentTime();
        } else if (imageType == 2) {
            return "黑白" + DateUtils.currentTime();
        } else if (imageType == 5) {
            return "时光" + DateUtils.currentTime();
        } else if (imageType == 6) {
            return "性别" + DateUtils.currentTime();
        }
        return "时光" + DateUtils.currentTime();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and can
     * show dialogs for the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1, sent after a completed save, replaces the loading dialog with the save
            // notice, whose button returns to the main screen. Message 2, a failed save, closes
            // the loading dialog and says so.
            if (1 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
                DialogImagePath imagePathDialog = new DialogImagePath(activity);
                imagePathDialog.showWarn();
                imagePathDialog.setOnClick(new DialogImagePath.OnClick() {
                    @Override
                    public void onClick() {
                        toMain();
                    }
                });
            } else if (2 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast("保存失败");
            }
        }
    };

    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Images/";

    /**
     * Runs on the worker thread. For example, fileName "漫画<time>" with ".png" becomes
     * PATH_FINAL_FILE + "漫画<time>.png". Bytes are copied in 1024-byte chunks until read returns
     * -1, and any IOException, including a malformed URL, leads to message 2.
     */
    public void downFile(String imgPath, String fileName, String img_suffix) {
        String destFileName = PATH_FINAL_FILE + fileName + img_suffix;
        try {
            URL url = new URL(imgPath);

            InputStream is = url.openConnection().getInputStream();
            File resultFile = new File(destFileName);
            // Creates the Images folder on first use; FileOutputStream would throw if the parent
            // directory were missing.
            if (resultFile.getParentFile() != null && !resultFile.getParentFile().exists()) {
                resultFile.getParentFile().mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(resultFile);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            // Runs only after every byte is written, so the scanner indexes a complete file.
            scanFile(activity, destFileName);
            // Read once: onDestroy can set mHandler to null while the download runs.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            is.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

    }

    /**
     * 通知系统相册扫描保存后的图片
     */
    private void scanFile(Activity context, String imgFile) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgFile));
        scanIntent.setData(uri);
        // The media-scanner broadcast makes the saved file appear in gallery apps without waiting
        // for a full rescan.
        context.sendBroadcast(scanIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued messages so that no dialog is built for a destroyed activity, and
            // nulling the field tells the worker to skip sending.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so no key press, including back, gets the default
        // handling; back_lay and back_main_lay are the ways out of this screen.
        return false;
    }
}
