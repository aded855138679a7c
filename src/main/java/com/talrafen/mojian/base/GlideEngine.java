package com.talrafen.mojian.base;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The image engine handed to the album picker. ImageUtil loads the app's own pictures with Glide.
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
