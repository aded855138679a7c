// Stand-in for the FFmpegCommand library's FFmpegCommand: runs a command with the ffmpeg program.
package com.coder.ffmpeg.jni;

import android.os.Handler;
import android.os.Looper;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.InputStream;

public class FFmpegCommand {

    /**
     * Runs cmd (words split at spaces) on a worker thread. The callback hears onStart, then
     * onProgress(100) and onComplete when ffmpeg succeeds, or onCancel when it fails, all on the
     * main thread.
     */
    public static void runAsync(final String cmd, final CommonCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                int exitCode;
                try {
                    Process process = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    InputStream in = process.getInputStream();
                    byte[] buffer = new byte[1024];
                    while (in.read(buffer) != -1) {
                        // ffmpeg's report is only drained, so the program never blocks on it.
                    }
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    exitCode = -1;
                }
                final boolean done = exitCode == 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            callBack.onProgress(100);
                            callBack.onComplete();
                        } else {
                            callBack.onCancel();
                        }
                    }
                });
            }
        }.start();
    }
}
