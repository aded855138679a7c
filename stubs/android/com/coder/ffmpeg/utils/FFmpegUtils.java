// Stand-in for the FFmpegCommand library's FFmpegUtils: builds command lines for the ffmpeg program.
package com.coder.ffmpeg.utils;

public class FFmpegUtils {

    /**
     * The command that writes the first frame of the video src to the image file target.
     */
    public static String screenShot(String src, String target) {
        return "ffmpeg -y -i " + src + " -frames:v 1 " + target;
    }
}
