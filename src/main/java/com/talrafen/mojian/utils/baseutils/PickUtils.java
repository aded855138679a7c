package com.talrafen.mojian.utils.baseutils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Turns the Uri a file picker returns (content or file) into the file's path and name.
 */
public class PickUtils {

    /**
     * The picked file's absolute path, or "" when the Uri names no file on the device.
     */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // Document ids look like "primary:Movies/a.mp4" (storage) or "video:12" (media).
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return "";
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            contentUri = MediaStore.Files.getContentUri("external");
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        String path = query(activity, contentUri, MediaStore.MediaColumns.DATA, selection, selectionArgs);
        return path == null ? "" : path;
    }

    /**
     * The picked file's display name, or null when the Uri doesn't tell it.
     */
    public static String getFileName(Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        return query(activity, uri, OpenableColumns.DISPLAY_NAME, null, null);
    }

    private static String query(Activity activity, Uri uri, String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            LogUtil.log("查询文件失败" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
