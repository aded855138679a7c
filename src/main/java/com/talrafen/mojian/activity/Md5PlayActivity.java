/*
 * Plays the video that Md5Activity has just changed, using the "file_path" and "img_path" extras.
 * Before playback, the grabbed frame is shown as a cover. The cover and the VideoView are both
 * sized to that frame's pixel size. Tapping the cover or the play button hides them and starts
 * playback, and completion shows them again. The save button only confirms with a toast, because
 * the original file was already changed in place.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.imageutil.ImageUtil;

import java.io.File;

public class Md5PlayActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private VideoView videoView;
    private ImageView ivPlayBtn, ivCover;
    /**
     * getStringExtra returns null when an extra is absent, so these empty defaults do not survive
     * a missing extra.
     */
    private String mFilePath = "";
    private String imagePath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5_play);
        activity = this;
        AppUtil.setBarTextColor(this,true);
        mFilePath = getIntent().getStringExtra("file_path");
        imagePath = getIntent().getStringExtra("img_path");
        LogUtil.log("路径"+imagePath);
        initView();
    }

    private void initView() {
        RelativeLayout backlay =   findViewById(R.id.back_lay);
        ivPlayBtn = findViewById(R.id.play_image_iv);
        ivCover= findViewById(R.id.full_video_iv);
        TextView tvChose =  findViewById(R.id.rechoose_video);
        TextView tvSave =  findViewById(R.id.save_file_md5);
        videoView = findViewById(R.id.video_play_view);
        ivCover.setOnClickListener(this);
        ivPlayBtn.setOnClickListener(this);
        backlay.setOnClickListener(this);
        tvChose.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        setImage();
        ImageUtil.loadImgZj(activity,imagePath,ivCover);
    }

    /**
     * With inJustDecodeBounds set, decodeFile only reads the image size and does not allocate a
     * bitmap. Giving the cover and the video the same width and height makes the cover sit exactly
     * over the video frame.
     */
    private void setImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        int imageW = options.outWidth;
        int imageH = options.outHeight;
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = imageW;
        params.height = imageH;
        ivCover.setLayoutParams(params);
        ViewGroup.LayoutParams paramsV = videoView.getLayoutParams();
        paramsV.width = imageW;
        paramsV.height = imageH;
        videoView.setLayoutParams(paramsV);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.play_image_iv:
            case R.id.full_video_iv:
                ivCover.setVisibility(View.GONE);
                initVideo();
                break;
            case R.id.back_lay:
                finish();
                break;
            case R.id.rechoose_video:
                // Playback is stopped only if it is running, then the screen closes back to the
                // picker in Md5Activity.
                if (videoView != null && videoView.isPlaying()) {
                    videoView.stopPlayback();
                    videoView = null;
                }
                finish();
                break;
            case R.id.save_file_md5:
                // There is nothing left to write here: setMd5 already appended to the original
                // file before this screen opened.
                ToastHelper.showCenterToast("已修改MD5视频已覆盖原视频");
                break;
        }
    }
    private void initVideo() {
        ivCover.setVisibility(View.GONE);
        ivPlayBtn.setVisibility(View.GONE);
        File file=new  File(mFilePath);
        if(file.exists()){
           videoView.setVideoPath(mFilePath);
           videoView.requestFocus();
            // Playback starts only once the player reports it is prepared, because start before
            // preparation would have nothing loaded.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    ivCover.setVisibility(View.VISIBLE);
                    ivPlayBtn.setVisibility(View.VISIBLE);
                    ToastHelper.showCenterToast("播放完成");
                }

            });
            //错误监听
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    play();
                    ToastHelper.showCenterToast("播放出错");
                    return false;
                }
            });
        }else {

            LogUtil.log("文件不存在");
        }

    }
    /**
     * Toggles between pause and resume, based on whether the video is playing now.
     */
    protected void play() {
        if (videoView!=null&&videoView.isPlaying()) {
            videoView.pause();//执行暂停
        } else{
            videoView.start();
        }
    }
    /**
     * Releases the player only while it is playing, then drops the reference so later null checks
     * skip it.
     */
    protected void stop() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is swapped before stop, so the old views are detached while the player is
        // released.
        setContentView(R.layout.view_null);
        stop();
    }

}
