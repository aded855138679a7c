/*
 * Lets the user pick a video, shows a preview frame from it, and changes the file's MD5 by
 * appending random text to it in place. Picking runs initPermission, then openVideo, then
 * onActivityResult, which stores mFilePath and starts an asynchronous FFmpeg frame grab into
 * mImagePath; the grab's completion callback loads that image into ivShow. The update button runs
 * setMd5, which writes, rescans the file and opens Md5PlayActivity with both paths. setMd5 can
 * also run from the reward-ad callbacks, when onAdComplete has set isComplete before onAdClose.
 * Each onResume refreshes the cached VIP fields from the server when a user id is cached.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.adutil.IRewardVideoAd;
import com.talrafen.mojian.utils.adutil.TTAdManagerHolder;
import com.talrafen.mojian.utils.adutil.TTRewardVideoAdUtil;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.PickUtils;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogWarnVideo;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Md5Activity extends BaseActivity implements View.OnClickListener , IRewardVideoAd {
    private Activity activity;
    /**
     * Absolute path of the picked video, set in onActivityResult even when the file turns out not
     * to exist; setMd5 refuses to run while it is null or empty.
     */
    String   mFilePath;
    /**
     * Where the frame grab is written. It is only reassigned when the picked file exists, so after
     * a bad pick it keeps the earlier path, or stays null if there was none.
     */
    String   mImagePath;
    private ImageView ivShow;
    /**
     * Set only when the SDK-initialised flag was true in initRewardAd; loadVideo checks the same
     * flag before handing it to TTRewardVideoAdUtil.
     */
    private TTAdNative mTTAdNative;
    /**
     * Set to 1 by onAdComplete and back to 0 by skip, error or close. onAdClose therefore runs
     * setMd5 only after the ad has played to the end, and only once per completed ad.
     */
    private int isComplete;
    //功能：修改MD5
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        activity = this;
        AppUtil.setBarTextColor(this,true);
        initView();
    }

    private void initView() {
        RelativeLayout layChose =   findViewById(R.id.choose_video_path);
        RelativeLayout backlay =   findViewById(R.id.back_lay);
        ivShow =    findViewById(R.id.show_video_iv);
        TextView tvGuilv =  findViewById(R.id.md5_jies_tv);
        TextView tvUpdate =  findViewById(R.id.update_file_md5);
        layChose.setOnClickListener(this);
        backlay.setOnClickListener(this);
        tvGuilv.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
     initRewardAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.choose_video_path:
                initPermission();
                break;
            case R.id.back_lay:
                finish();
                break;
            case R.id.md5_jies_tv:
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.update_file_md5:
                setMd5();
                break;
        }
    }
    /**
     * Gives the user two ways past the VIP gate: watch a reward video (loadVideo) or open
     * VipActivity.
     */
    private void showVipDialog(){
        DialogWarnVideo dialogWarnVideo = new DialogWarnVideo(activity);
        dialogWarnVideo.showWarn();
        dialogWarnVideo.setOnClick(new DialogWarnVideo.OnClick() {
            @Override
            public void onVideo() {
                loadVideo();//穿山甲激励视频
            }
            @Override
            public void toVip() {
                toIntent(VipActivity.class);
            }
        });

    }
    //**************************  穿山甲模块  ***********************************

    private void initRewardAd(){
        if(SharePManager.getIS_INIT_SDK()){
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
            mTTAdNative = ttAdManager.createAdNative(activity);
        }
    }
    private void loadVideo(){

        // Without an initialised SDK there is no ad to show, so the user is sent to the VIP page
        // instead.
        if(SharePManager.getIS_INIT_SDK()){
            TTRewardVideoAdUtil util = new TTRewardVideoAdUtil(activity,mTTAdNative,Md5Activity.this);
            util.loadAd(getString(R.string.csj_jilivideo_id), 1);
            ToastHelper.showCenterToast("视频结束后即可修改");
        }else {
            toIntent(VipActivity.class);
        }
    }
    @Override
    public void onAdClose() {
        // Close arrives after completion, so the flag decides here whether the user earned the
        // change; it is cleared first so a later close cannot repeat it.
        if(isComplete==1){
            isComplete=0;
            setMd5();
        }
        LogUtil.log("视频关闭");
    }

    @Override
    public void onError() {
        // A failed ad grants nothing and sends the user to the VIP page.
        isComplete=0;
        toIntent(VipActivity.class);
        LogUtil.log("视频错误");

    }

    @Override
    public void onShow() {
        LogUtil.log("视频显示");
    }

    @Override
    public void onAdComplete() {
        LogUtil.log("视频播放完成");
        isComplete=1;
    }

    @Override
    public void onAdSkip() {
        LogUtil.log("视频跳过完成");
        isComplete=0;
    }

    private void setMd5() {
        if(TextUtils.isEmpty(mFilePath)){
            ToastHelper.showCenterToast("路径为空,请重新选择");
            return;
        }
        // Appends to the picked file in place. Each call adds another newline plus 32 hex
        // characters, so the digest changes every time. The returned digest is only logged; null
        // (the file could not be written or read back) stops here.
        String newMd5 = addTxtToFileBuffered(new File(mFilePath),getUUID()) ;
        LogUtil.log("新值"+newMd5);
        if (newMd5 == null) {
            return;
        }
        // The media scanner is told about the grown file before the player screen opens, so other
        // apps see the new size and content.
        scanFile(activity,mFilePath);
        Intent intent = new Intent(activity, Md5PlayActivity.class);
        intent.putExtra("file_path",mFilePath);
        intent.putExtra("img_path",mImagePath);
        startActivity(intent);
    }
    /**
     * Sends the scan-file broadcast for a file: URI built from the plain path.
     */
    private void  scanFile(Activity activity, String file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(file));
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }
    /**
     * 首次执行相关权限申请
     */
    private void initPermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // On success the picker opens as if permission had already been held; on refusal a
            // toast is the only outcome.
            PermissionUtil.requestEach(this, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    openVideo();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            },Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }else {
            openVideo();
        }
    }
    /**
     * Opens the system picker for any openable video; the result returns through onActivityResult.
     */
    private void openVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");//文件类型 ，这里是所有的视频文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);//设置能被选中
        /*
         * startActivityForResult 就是我们所说的开始activity并且要求返回调用结果的
         * 方法 我们做一个请求码去开启一个activity
         */
        this.startActivityForResult(intent, 1);
    }

    private void toIntent(Class cl) {
        Intent intent = new Intent(activity, cl);
        startActivity(intent);
    }


    /**
     * A random UUID is 36 characters, including 4 hyphens; removing them leaves the 32 hex
     * characters that setMd5 appends.
     */
    public String getUUID() {
        UUID uuid = UUID.randomUUID();
// 去掉"-"符号
        return uuid.toString().replace("-", "");
    }
    /**
     * Opens the file in append mode, so the existing video bytes are kept and the new line goes
     * after them. If the file can't be opened for writing, the error is shown and null returned.
     */
    private String addTxtToFileBuffered(File file, String text) {
        BufferedWriter bufWriter = null;
        try {
            //创建流
            bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            bufWriter.newLine(); //写入一个换行符
            bufWriter.write(text);//写入文件
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showCenterToast(e.getMessage());
            return null;
        } finally {
            //关闭流
            try {
                if (bufWriter != null) {
                    bufWriter.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The stream was closed in the finally block before this line, so the buffered text has
        // been flushed and the digest covers the appended bytes.
        return getFileMD5(file);
    }

    /**
     * 获取文件的md5
     */
    public String getFileMD5(File file) {
        //如果文件不存在或者不是文件则返回null
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        // The file is read in 1024-byte chunks, so a large video is never held in memory all at
        // once. The last read may fill only part of the buffer, which is why update uses len.
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showCenterToast(e.getMessage());
            return null;
        }
        // Signum 1 makes the 16 digest bytes a non-negative number, written as 32 hex digits with
        // leading zeros kept.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    // 此处是跳转的result回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the request code is not checked. A cancelled pick leaves
        // mFilePath and mImagePath as they were.
        if(resultCode== Activity.RESULT_OK) {
            // 获取用户选择文件的URI
            if (null==data)return;
            Uri uri = data.getData();
            // PickUtils turns the content URI into a file path; a null or empty result leads to
            // the empty-path toast below.
            mFilePath= PickUtils.getPath(activity, uri);
            PickUtils.getFileName(activity, uri);
            // mFilePath是你所选择的文件的绝对路径
            if(!TextUtils.isEmpty(mFilePath)){
                LogUtil.log("文件路径"+mFilePath);
                File file=new File(mFilePath);
                if(file.exists()){
                    // Logged so it can be compared with the value setMd5 logs after appending.
                    LogUtil.log("旧有"+getFileMD5(file));
                    // Each pick gets a new image name from the current time, under an Images
                    // folder in external storage. The folder is created first, because the frame
                    // grab needs an existing parent directory.
                    mImagePath=Environment.getExternalStorageDirectory() +"/Images/target"+ DateUtils.currentTime()+ ".jpg";
                    File parentDir = new File(mImagePath).getParentFile();
                    if(parentDir!=null&&!parentDir.exists()){
                        parentDir.mkdirs();
                    }
                    // The command is built by FFmpegUtils and runs asynchronously. The preview
                    // appears only when the callback reports completion.
                    String cmd = FFmpegUtils.screenShot(mFilePath,mImagePath);
                    FFmpegCommand.runAsync(cmd,callback(mImagePath));
                }else {
                    ToastHelper.showCenterToast("文件错误,请重新选择");
                }
            }else {
                ToastHelper.showCenterToast("路径为空,请重新选择");
            }
        }
    }
    /**
     * Only completion does anything: it loads the grabbed frame into ivShow. Start, progress and
     * cancel are ignored.
     */
    private CommonCallBack callback(final String targetPath) {
        return new CommonCallBack() {
            @Override
            public void onStart() {//开始执行
            }

            @Override
            public void onProgress(int i) {//执行进度
            }

            @Override
            public void onComplete() {//截图完成
                ImageUtil.loadZImgs(activity,targetPath,ivShow);
            }

            @Override
            public void onCancel() {//取消
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from VipActivity picks up a new membership. Without
        // a cached user id no request is made.
        if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
    }
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(""+map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the instance from getInstance before the request is built.
        instance.setHEADER_URL("https://backend.example/xiangji_mojian/");
        manager.addObserver(instance.doRequest(instance.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean  bean) {
                // A null response or a status-only reply (onStatus is empty) leaves the cached VIP
                // membership, end time and type unchanged.
                if(bean!=null){
                    SharePManager.setCachedVip(bean.getIs_member());
                    SharePManager.setCACHED_VIP_END(bean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                }
            }
            @Override
            public void onStatus(ErrorBean loginBean) {
            }
        }));
    }

}
