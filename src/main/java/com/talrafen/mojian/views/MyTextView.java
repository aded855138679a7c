/*
 * Draws a TextView's text and, once setColor has been called, a horizontal line through it in that
 * color.
 */
package com.talrafen.mojian.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 原价文字，setColor 后用该颜色的横线划掉
 */
public class MyTextView extends TextView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean strike;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(String color) {
        // Color.parseColor throws on an unknown color string before strike is set, so a bad color
        // leaves the view unstruck.
        linePaint.setColor(Color.parseColor(color));
        // The stroke is one density unit wide: 1 px at density 1, 3 px at density 3.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        strike = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strike) {
            float left = getPaddingLeft();
            float y = getHeight() / 2f;
            // The line starts at the left padding, is as long as the whole text measured by the
            // view's own paint, and sits at half the view height.
            canvas.drawLine(left, y, left + getPaint().measureText(getText().toString()), y, linePaint);
        }
    }
}
