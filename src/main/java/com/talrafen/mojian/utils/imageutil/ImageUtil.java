package com.talrafen.mojian.utils.imageutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talrafen.mojian.base.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * Longest side and file size an upload may have as it is; a larger image is sent as a smaller copy.
     */
    private static final int MAX_SIDE = 1280;
    private static final long MAX_BYTES = 300 * 1024;

    /**
     * Shows a local path or a URL; null shows nothing.
     */
    public static void loadZImgs(Activity activity, String path, ImageView imageView) {
        Glide.with(activity).load(path).into(imageView);
    }

    /**
     * Shows a drawable or mipmap id; null shows nothing.
     */
    public static void loadZImgs(Activity activity, Integer resId, ImageView imageView) {
        Glide.with(activity).load(resId).into(imageView);
    }

    public static void loadImgZj(Activity activity, String path, ImageView imageView) {
        loadZImgs(activity, path, imageView);
    }

    /**
     * Returns the path of a JPEG copy at most MAX_SIDE on its longest side, made in the cache folder.
     * An image already within MAX_SIDE and MAX_BYTES, or one that cannot be decoded, keeps its own path.
     */
    public static String getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0 || (side <= MAX_SIDE && new File(srcPath).length() <= MAX_BYTES)) {
            return srcPath;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        File copy = new File(MyApp.getContext().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return copy.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            bitmap.recycle();
        }
    }
}
