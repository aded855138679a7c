/*
 * Turns a local file into a Uri that other apps can use, and copies content behind a Uri back into
 * a file. getUriForFile picks the Uri form by API level: on API 31 and up it inserts a MediaStore
 * image entry, from 24 to 30 it asks FileProvider with a fixed authority, and below 24 it uses a
 * plain file Uri. setIntentDataAndType attaches that Uri to an Intent with a read grant and an
 * optional write grant. copyUriToFile writes the content behind a Uri to a given path.
 */
package com.talrafen.mojian.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义MyFileProvider继承FileProvider
 */
public class MyFileProvider extends FileProvider {
    /**
     * 获取 uri
     *
     * @param context 上下文
     * @param file    文件
     * @return Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        // Stays null if any branch throws, so callers must handle a null Uri.
        Uri fileUri = null;
        try {
            // Example: on API 33 this branch runs, on API 29 the FileProvider branch runs, and on
            // API 23 the file Uri branch runs. On API 31 and up, each call adds a new MediaStore
            // row for the file, described as image/jpeg.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                // insert returns the content Uri of the new row, or null if the resolver did not
                // create one.
                fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = getUriForFile24(context, file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    /**
     * 7.0以上
     *
     * @param context 上下文
     * @param file    file
     * @return Uri
     */
    private static Uri getUriForFile24(Context context, File file) {
        // 参数二：fileProvider authorities
        return FileProvider.getUriForFile(context, "com.bumptech.glide.fileProvider", file);
    }

    /**
     * 将 uri 对应的内容写入文件
     *
     * @param context  context
     * @param fileUri  fileUri
     * @param filePath filePath文件存放路径
     */
    public static void copyUriToFile(Context context, Uri fileUri, String filePath) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            // A null stream returns before createNewFile, so no target file is made.
            if (inputStream == null) {
                return;
            }
            File file = new File(filePath);
            // This creates the target only when it is missing. The parent directory must already
            // exist; otherwise this throws and the copy is abandoned.
            file.createNewFile();
            FileOutputStream out = null;
            // Below API 30 the whole content is read into memory first, in 10 KB chunks. For
            // example, a 25 KB source takes reads of 10, 10 and 5 KB before the final -1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] bufferBytes = new byte[10 * 1024];
                int len;
                while ((len = inputStream.read(bufferBytes)) != -1) {
                    outputStream.write(bufferBytes, 0, len);
                }
                outputStream.close();
                byte[] bytes = outputStream.toByteArray();
                // An empty source writes nothing, leaving the empty file made by createNewFile.
                if (bytes.length > 0) {
                    out = new FileOutputStream(file);
                    out.write(bytes);
                }
            } else {
                out = new FileOutputStream(file);
                // From API 30 the bytes stream straight into the file through
                // android.os.FileUtils.copy.
                FileUtils.copy(inputStream, out);
            }
            if (out != null) {
                out.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        // From API 24 the Uri comes from getUriForFile, so its form depends on the API level. The
        // receiving app is granted read access, plus write access when writeAble is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(MyFileProvider.getUriForFile(context, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            // Before API 24 a file Uri is used and no grant flags are added.
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
