// Stand-in for the FFmpegCommand library's CommonCallBack: what a running command reports.
package com.coder.ffmpeg.call;

public abstract class CommonCallBack {

    public abstract void onStart();

    public abstract void onProgress(int progress);

    public abstract void onComplete();

    public abstract void onCancel();
}
