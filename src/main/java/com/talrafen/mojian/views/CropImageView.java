package com.talrafen.mojian.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a drawable fitted to the view with a crop frame of a fixed ratio on it. A finger moves the
 * frame; getCropImage returns the part of the picture under it. The frame is kept in the picture's
 * own pixels, so the crop does not depend on the view's size.
 */
public class CropImageView extends View {

    private Drawable drawable;
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the picture (null shows nothing) and a frame of ratio cropWidth:cropHeight, as large as
     * fits in the picture, centred on it.
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            int frameWidth = Math.round(Math.min(width, (float) height * cropWidth / cropHeight));
            int frameHeight = Math.round(Math.min(height, (float) width * cropHeight / cropWidth));
            int left = (width - frameWidth) / 2;
            int top = (height - frameHeight) / 2;
            frame.set(left, top, left + frameWidth, top + frameHeight);
        }
        invalidate();
    }

    /**
     * The part of the picture under the frame, in the picture's pixels; null without a picture.
     */
    public Bitmap getCropImage() {
        if (drawable == null) {
            return null;
        }
        Bitmap crop = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        canvas.translate(-Math.round(frame.left), -Math.round(frame.top));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return crop;
    }

    private float scale() {
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        float scale = scale();
        float left = (getWidth() - drawable.getIntrinsicWidth() * scale) / 2;
        float top = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2;
        drawable.setBounds(Math.round(left), Math.round(top),
                Math.round(getWidth() - left), Math.round(getHeight() - top));
        drawable.draw(canvas);

        float frameLeft = left + frame.left * scale;
        float frameTop = top + frame.top * scale;
        float frameRight = left + frame.right * scale;
        float frameBottom = top + frame.bottom * scale;
        canvas.drawRect(left, top, getWidth() - left, frameTop, shadePaint);
        canvas.drawRect(left, frameBottom, getWidth() - left, getHeight() - top, shadePaint);
        canvas.drawRect(left, frameTop, frameLeft, frameBottom, shadePaint);
        canvas.drawRect(frameRight, frameTop, getWidth() - left, frameBottom, shadePaint);
        canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                // The move in view pixels becomes a move in picture pixels, kept inside the picture.
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                dx = Math.max(-frame.left, Math.min(dx, drawable.getIntrinsicWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, drawable.getIntrinsicHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
