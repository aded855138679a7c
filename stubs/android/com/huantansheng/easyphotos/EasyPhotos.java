// Stands for EasyPhotos (album and camera picker): hands on to the system's image picker and camera.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /**
     * The system picker keeps no album of its own, so there is nothing to load ahead.
     */
    public static void preLoad(Context context) {
    }

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, false);
    }

    public static AlbumBuilder createCamera(Activity activity, boolean useWidth) {
        return new AlbumBuilder(activity, true);
    }
}
