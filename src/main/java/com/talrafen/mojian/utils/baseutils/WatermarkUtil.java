/*
 * Draws text centred on a mutable copy of a bitmap.
 */
package com.talrafen.mojian.utils.baseutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片加文字
 */
public class WatermarkUtil {

    /**
     * Returns a copy of bitmap with text drawn in its middle, size in dp, in the given colour.
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Converts dp to pixels: size 20 at density 3 gives 60 px.
        paint.setTextSize(size * context.getResources().getDisplayMetrics().density);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // getConfig can be null for some bitmaps; ARGB_8888 is the fallback.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        // A mutable copy, so the caller's bitmap is never drawn on.
        Bitmap result = bitmap.copy(config, true);
        Canvas canvas = new Canvas(result);
        // Subtracting bounds.left centres the glyph ink itself. For width 1000 with bounds left 2
        // and width 200, x = 400 - 2 = 398.
        float x = (result.getWidth() - bounds.width()) / 2f - bounds.left;
        // y is the baseline. For height 800 with bounds top -40 and bottom 10, the height is 50,
        // so y = 425 - 10 = 415, and the ink spans 375 to 425 around the middle row, 400.
        float y = (result.getHeight() + bounds.height()) / 2f - bounds.bottom;
        canvas.drawText(text, x, y, paint);
        return result;
    }
}
