/*
 * Lets a logged-in user paste shared text, pulls the first web link out of it, downloads the video
 * behind that link to external storage, then shows a preview frame and plays the file. A click on
 * the extract button passes a login check, a non-empty link check, a member check (non-members may
 * watch a reward ad instead) and a storage permission check. Only then does parseVideo start a
 * worker thread that picks a parser by host substring. Each parser resolves a media address and
 * hands it to downVideo, which saves the file and calls scanFile. scanFile's FFmpeg frame grab
 * switches the screen from input to playback when done. Worker code reaches the UI through
 * mHandler, and onResume refreshes the cached member flag that the extract button checks.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.map.MapUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.MyApp;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.adutil.IRewardVideoAd;
import com.talrafen.mojian.utils.adutil.TTAdManagerHolder;
import com.talrafen.mojian.utils.adutil.TTRewardVideoAdUtil;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogLoading;
import com.talrafen.mojian.utils.dialogutil.DialogVideoPath;
import com.talrafen.mojian.utils.dialogutil.DialogWarnVideo;
import com.talrafen.mojian.utils.download.FileUtils;
import com.talrafen.mojian.utils.imageutil.ImageUtil;
import com.talrafen.mojian.utils.network.DateUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class QushuiYinActivity extends BaseActivity implements View.OnClickListener, IRewardVideoAd {
    private VideoView videoView;
    private Activity activity;
    private TTAdNative mTTAdNative;
    private ImageView showIv, playIv;
    private LinearLayout playLay, tiQuLay;
    private EditText videoUrlEt;
    private String etUrl;
    /**
     * Only onAdComplete sets this to 1; onAdClose reads it to decide whether the ad earned an
     * extraction, then resets it to 0.
     */
    private int isComplete;
    /**
     * Replaced by a new dialog on each parseVideo call, so message 2 dismisses only the latest
     * one; it stays null until the first extraction, hence the null check there.
     */
    DialogLoading loading;

    /**
     * A Handler built without a Looper binds to the thread creating the activity, the main thread,
     * so worker threads post here to touch the UI. Message 1 shows the saved-path dialog and
     * message 2 closes the loading dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                DialogVideoPath videoPath = new DialogVideoPath(activity);
                videoPath.showWarn();
            } else if (2 == msg.what) {
                if (loading != null) loading.dismiss();
            }
        }
    };

    /**
     * Public destination folder: downVideo first writes into the app's own external files folder,
     * then copies the file here.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Movies/";
    /**
     * Stays empty until a download finishes; initVideo checks that the file exists, so an empty
     * path only logs.
     */
    private String mFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qushui_yin);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_play_shuiview);

        TextView shuiyinTv = findViewById(R.id.qushuiyin_tv);
        TextView saveTv = findViewById(R.id.save_file_shuiyin);
        TextView continueTv = findViewById(R.id.shuiyin_file_cotinue);
        showIv = findViewById(R.id.full_video_iv);
        playIv = findViewById(R.id.play_image_iv);
        playLay = findViewById(R.id.video_play_lay);
        tiQuLay = findViewById(R.id.shuiyin_tiqu_lay);
        RelativeLayout closeLay = findViewById(R.id.back_lay);
        videoUrlEt = findViewById(R.id.video_url_et);
        videoUrlEt.setMovementMethod(ScrollingMovementMethod.getInstance());
        shuiyinTv.setOnClickListener(this);
        showIv.setOnClickListener(this);
        closeLay.setOnClickListener(this);
        playIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        continueTv.setOnClickListener(this);
        initRewardAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.qushuiyin_tv:
                // Shared text often wraps the link in other words; findUrlByStr keeps just the
                // first link, or returns an empty string when none is found.
                etUrl = videoUrlEt.getText().toString();
                etUrl = findUrlByStr(etUrl);
                // Checks run in order: login, then a non-empty link, then a member flag of exactly
                // 1 goes straight to the permission step, and any other value opens the choice
                // dialog.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    if (TextUtils.isEmpty(etUrl)) {
                        ToastHelper.showToast("请先复制视频链接");
                    } else {
                        if (SharePManager.getCachedVip() == 1) {
                            initStoragePermission();
                        } else {
                            showVipDialog();
                        }
                    }
                }
                break;
            case R.id.save_file_shuiyin:
                // Only shows the path dialog; the file was already saved by downVideo.
                mHandler.sendEmptyMessage(1);
                break;
            case R.id.shuiyin_file_cotinue:
                playLay.setVisibility(View.GONE);
                tiQuLay.setVisibility(View.VISIBLE);
                // Resets the screen for the next link, but mFilePath still points at the last
                // saved file.
                videoUrlEt.setText("");
                stop();
                break;
            case R.id.full_video_iv:
                initVideo();
                break;
            case R.id.play_image_iv:
                initVideo();
                break;
        }
    }

    /**
     * Offers two ways on: watching a reward ad, which can lead to extraction via onAdClose, or
     * opening the member page.
     */
    private void showVipDialog() {
        DialogWarnVideo warnVideo = new DialogWarnVideo(activity);
        warnVideo.showWarn();
        warnVideo.setOnClick(new DialogWarnVideo.OnClick() {
            @Override
            public void onVideo() {
                loadVideo();
            }

            @Override
            public void toVip() {
                toIntent(VipActivity.class);
            }
        });
    }

    private void initRewardAd() {
        // mTTAdNative is created only when this flag is set, and loadVideo checks the same flag
        // before it uses mTTAdNative.
        if (SharePManager.getIS_INIT_SDK()) {
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
            mTTAdNative = ttAdManager.createAdNative(activity);
        }
    }

    private void loadVideo() {
        if (SharePManager.getIS_INIT_SDK()) {
            // Extraction doesn't start here; it starts in onAdClose once onAdComplete has set
            // isComplete to 1.
            new TTRewardVideoAdUtil(activity, mTTAdNative, this).loadAd(getString(R.string.csj_jilivideo_id), 1);
            ToastHelper.showCenterToast("视频结束后即自动提取");
        } else {
            toIntent(VipActivity.class);
        }
    }

    @Override
    public void onAdClose() {
        // Complete then close: isComplete is 1, so extraction runs. Skip then close: onAdSkip set
        // it to 0, so close only logs.
        if (isComplete == 1) {
            isComplete = 0;
            initStoragePermission();
        }
        LogUtil.log("视频关闭");
    }

    @Override
    public void onError() {
        // A failed ad sends the user to the member page and clears any earned reward.
        isComplete = 0;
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
        isComplete = 1;
    }

    @Override
    public void onAdSkip() {
        LogUtil.log("视频跳过完成");
        isComplete = 0;
    }


    /**
     * Runs on the worker thread from parseVideo. The first GET is read only for its Location
     * header, which is then fetched as an HTML page. The first video element with id video-player
     * supplies the media address from src and a file name from alt, with spaces removed. HttpUtil
     * network failures surface as IORuntimeException, which parseVideo catches.
     */
    public void ksParseUrl(String url) {
        HashMap<String, String> headers = MapUtil.newHashMap();
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Mobile Safari/537.36");
        HttpResponse response = HttpUtil.createGet(url).addHeaders(headers).execute();
        String location = response.header("Location");
        HttpResponse infoResponse = HttpUtil.createGet(location).addHeaders(headers).execute();
        Document doc = Jsoup.parse(infoResponse.body());
        if (doc != null) {
            Elements videoElements = doc.select("video[id=video-player]");
            // With no matching element the loading dialog is closed and a link error is shown, so
            // no file is written.
            if (!videoElements.isEmpty()) {
                String vurl = videoElements.get(0).attr("src");
                String name = videoElements.get(0).attr("alt").replace(" ", "");
                downVideo(vurl, name, "快手视频");
            } else {
                mHandler.sendEmptyMessage(2);
                ToastHelper.showToast("视频链接错误");
            }
        } else {
            mHandler.sendEmptyMessage(2);
            ToastHelper.showToast("视频链接错误");
        }
    }

    /**
     * Runs on the worker thread. Jsoup follows redirects, so the executed response's url() is the
     * final page address; getItemId cuts the item id from it. The id is then used to query an
     * item-info JSON endpoint, and the first item supplies the first play address and the share
     * title used as the file name.
     */
    public void douYinParseUrl(String url) {
        try {
            Connection connection = Jsoup.connect(url);
            connection.header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 12_1_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/16D57 Version/12.0 Safari/604.1");

            String videoByUrl = connection.method(Connection.Method.GET).execute().url().toString();
            videoByUrl = getItemId(videoByUrl);

            JSONObject jsonObject = JSONObject.parseObject(Jsoup.connect(RetrofitManagers.serverUrl("https://www.iesdouyin.com/web/api/v2/aweme/iteminfo/?item_ids=") + videoByUrl)
                    .ignoreContentType(true).execute().body());
            // An empty item_list means nothing can be downloaded, so the user is told and the
            // loading dialog closes.
            if (!jsonObject.getJSONArray("item_list").isEmpty()) {
                String vurl = jsonObject.getJSONArray("item_list").getJSONObject(0).getJSONObject("video").getJSONObject("play_addr"
                ).getJSONArray("url_list").get(0).toString();
                String name = jsonObject.getJSONArray("item_list").getJSONObject(0).getJSONObject("share_info").getString("share_title");

                // "playwm" serves the watermarked stream, "play" the clean one
                vurl = vurl.replaceAll("playwm", "play");
                HashMap<String, String> headers = MapUtil.newHashMap();
                headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 12_1_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/16D57 Version/12.0 Safari/604.1");

                // Only the redirect target in the Location header is used as the download address;
                // if that header is missing, downVideo gets null and reports a link error, since
                // TextUtils.isEmpty treats null as empty.
                String noWatermarkUrl = HttpUtil.createGet(vurl).addHeaders(headers).execute().header("Location");
                downVideo(noWatermarkUrl, name.replace(" ", ""), "抖音视频");

            } else {
                ToastHelper.showCenterToast("数据异常，请更换视频链接");
                mHandler.sendEmptyMessage(2);
            }
        } catch (IOException | IORuntimeException e) {
            LogUtil.log("异常" + e.getMessage());
            mHandler.sendEmptyMessage(2);
            ToastHelper.showToast("视频下载失败");
        }

    }

    /**
     * Returns the text between the end of the first "/video/" and the last "/". Example:
     * "a/video/123/?x" gives start just after "/video/" and end at the slash before "?", so "123".
     * Without "/video/", indexOf gives -1, so start is 6, and substring throws
     * StringIndexOutOfBoundsException when end is below start.
     */
    public static String getItemId(String url) {
        int end = url.lastIndexOf("/");
        int start = url.indexOf("/video/") + 7;
        url = url.substring(start, end);
        return url;
    }

    public void downVideo(String mp4url, String name, String folderName) {
        if (name != null) {
            // Separator characters in a title become underscores so the name can't add folders to
            // the path. A null name is left as is and turns into "null.mp4" through string
            // concatenation.
            name = name.replace(File.separatorChar, '_').replace('/', '_');
        }
        // The Movies folder must exist before the copy below writes into it.
        FileUtils.createOrExistsDir(PATH_FINAL_FILE);
        if (!TextUtils.isEmpty(mp4url)) {
            // Staging path inside the app's external files folder, grouped by the platform label
            // passed as folderName.
            String filePath = MyApp.getContext().getExternalFilesDir(null) + "/" + folderName + "/" + name + ".mp4";
            try {
                InputStream in = new URL(mp4url).openConnection().getInputStream();
                File file = new File(filePath);
                File dir = file.getParentFile();

                // The platform subfolder may not exist on the first download, so the parent is
                // created before the stream opens.
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }

                FileOutputStream out = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int i;
                while ((i = in.read(buffer)) != -1) {
                    out.write(buffer, 0, i);
                }

                // Copies the staged file into the Movies folder under the same name, and mFilePath
                // then points at that public copy.
                FileUtils.copy(MyApp.getContext().getExternalFilesDir(null) + "/" + folderName + "/", PATH_FINAL_FILE, name + ".mp4");

                mFilePath = PATH_FINAL_FILE + name + ".mp4";
                // Starts the frame grab and the media scan, then closes the loading dialog; the
                // playback layout appears later, from the FFmpeg callback.
                scanFile(activity, mFilePath);
                mHandler.sendEmptyMessage(2);


                in.close();
                out.close();
            } catch (IOException e) {
                LogUtil.log("异常" + e.getMessage());
                mHandler.sendEmptyMessage(2);
                ToastHelper.showToast("视频下载失败");
            }
        } else {
            mHandler.sendEmptyMessage(2);
            ToastHelper.showToast("视频链接错误");
        }
    }

    /**
     * The last character must come from a smaller set without . , ; : ! or ?, so punctuation right
     * after a link in a sentence isn't taken into it. Only the first match is returned, and an
     * empty string means no link.
     */
    public static String findUrlByStr(String content) {
        String url = "";
        Pattern pattern = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            url = matcher.group();
        }
        return url;
    }

    /**
     * When permission is already granted, parsing starts at once. A denied request only shows a
     * toast, so nothing is parsed.
     */
    private void initStoragePermission() {
        int storageCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storageCheck != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    parseVideo();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            parseVideo();
        }
    }

    /**
     * Network calls can't run on the main thread, so parsing runs on a new thread, while the
     * loading dialog is shown first on the main thread. etUrl holds the link taken at click time.
     */
    private void parseVideo() {
        loading = new DialogLoading(activity);
        loading.showLoading();
        new Thread() {
            @Override
            public void run() {
                // Dispatch is by substring only: the first host match wins, and any other host
                // gets an unsupported-platform toast.
                if (etUrl.contains("douyin.com")) {
                    douYinParseUrl(etUrl);
                } else if (etUrl.contains("kuaishou.com")) {
                    try {
                        ksParseUrl(etUrl);
                    } catch (IORuntimeException e) { // HttpUtil's network failure
                        LogUtil.log("异常" + e.getMessage());
                        mHandler.sendEmptyMessage(2);
                        ToastHelper.showToast("视频下载失败");
                    }
                } else {
                    ToastHelper.showCenterToast("暂不支持该平台链接");
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    private void toIntent(Class aClass) {
        startActivity(new Intent(activity, aClass));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swaps in an empty layout and then stops any playback while the activity is torn down.
        setContentView(R.layout.view_null);
        stop();
    }

    /**
     * The frame file name adds the current time so each grab gets its own file in the cache
     * folder. FFmpeg runs asynchronously with callback(dist), and the scan broadcast lets the
     * gallery find the new video; context is used only for that broadcast.
     */
    private void scanFile(Activity context, String path) {
        String dist = getExternalCacheDir() + File.separator + "target"+ DateUtils.currentTime() + ".jpg";
        FFmpegCommand.runAsync(FFmpegUtils.screenShot(path, dist), callback(dist));
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scannerIntent.setData(uri);
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Needs a file at mFilePath, so it does nothing visible before a download. Playback starts
     * from the prepared listener, because starting before preparation is done has nothing to play.
     */
    private void initVideo() {
        if (new File(mFilePath).exists()) {
            showIv.setVisibility(View.GONE);
            playIv.setVisibility(View.GONE);
            videoView.setVideoPath(mFilePath);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ToastHelper.showCenterToast("播放完成");
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // play() toggles, so an error while not playing makes it call start again
                    // before the toast shows.
                    play();
                    ToastHelper.showCenterToast("播放出错");
                    return false;
                }
            });

        } else {
            LogUtil.log("文件不存在");
        }
    }

    /**
     * Runs when the frame grab ends and switches the screen to playback. The first decode only
     * reads bounds, giving the frame's pixel size without loading the bitmap, and both the preview
     * image and the video view are sized to it before the frame is loaded into showIv.
     */
    private CommonCallBack callback(String targetPath) {
        return new CommonCallBack() {
            @Override
            public void onComplete() {
                playLay.setVisibility(View.VISIBLE);
                tiQuLay.setVisibility(View.GONE);
                playIv.setVisibility(View.VISIBLE);
                showIv.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(targetPath, options);
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                // If the bounds decode fails, BitmapFactory leaves outWidth and outHeight at -1,
                // which LayoutParams reads as MATCH_PARENT.
                int width = options.outWidth;
                int height = options.outHeight;

                ViewGroup.LayoutParams layoutParams = showIv.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                showIv.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams layoutParams2 = videoView.getLayoutParams();
                layoutParams2.width = width;
                layoutParams2.height = height;
                videoView.setLayoutParams(layoutParams2);
                ImageUtil.loadImgZj(activity, targetPath, showIv);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onStart() {
            }
        };
    }

    /**
     * Toggles between pause and start based on the current playing state.
     */
    protected void play() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * The null check covers calls made before initView has assigned videoView.
     */
    protected void stop() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Membership is looked up only for a logged-in user, since the request needs the cached
        // user id.
        if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
    }
    /**
     * Sends the user id and the app's version string, and sets the base address on the shared
     * RetrofitManagers instance before building the request. On success the member flag, end time
     * and type are cached, and onClick tests that flag against 1. onStatus does nothing, so after
     * a failed call the earlier cached values stay in use.
     */
    private void getIsVip(){
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers=RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/api/");
        rxManager.addObserver(managers.doRequest(
                managers.getRequestService().isVip(map),
                new RxObserverListener<VipBean>() {
                    @Override
                    public void onSuccess(VipBean data) {
                        if (data != null) {
                            SharePManager.setCachedVip(data.getIs_member());
                            SharePManager.setCACHED_VIP_END(data.getTime_to());
                            SharePManager.setCACHED_VIP_TYPE(data.getMember_type());
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                    }
                }));
    }
}
