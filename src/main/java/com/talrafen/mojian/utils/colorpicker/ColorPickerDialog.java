/*
 * Shows a titleless dialog with a row of eight fixed colour swatches and a preview. Tapping a
 * swatch updates the preview and reports the colour at once through onColorChange. OK reports the
 * current colour through onColorConfirm and dismisses. The cancel button and the back key both go
 * through cancel(), which the cancel listener turns into onColorCancel. The colour field is shared
 * by the swatch handlers and OK, so OK sends either the last swatch tapped or the initial colour.
 */
package com.talrafen.mojian.utils.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.talrafen.mojian.R;

/**
 * 颜色选择：a row of colour swatches with a preview, cancel and OK.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Opaque ARGB values, one swatch each, laid out in this order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF9C27B0};

    private final OnColorPickerListener listener;
    private int color;
    private View preview;

    public ColorPickerDialog(Activity activity, int initialColor, OnColorPickerListener listener) {
        super(activity);
        this.color = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);
        preview = findViewById(R.id.color_preview);
        preview.setBackgroundColor(color);
        LinearLayout row = findViewById(R.id.color_swatch_row);
        // 24dp in pixels, cut down to an int: at density 2 it is 48, so each swatch has a 6px
        // margin on each side.
        int side = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        for (final int swatchColor : COLORS) {
            View swatch = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.setMargins(side / 8, 0, side / 8, 0);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored so that a later OK reports this swatch.
                    color = swatchColor;
                    preview.setBackgroundColor(color);
                    listener.onColorChange(ColorPickerDialog.this, color);
                }
            });
            row.addView(swatch, params);
        }
        findViewById(R.id.color_cancel_tv).setOnClickListener(this);
        findViewById(R.id.color_confirm_tv).setOnClickListener(this);
        // Sends every cancel, including the cancel button's cancel(), to onColorCancel. The
        // dismiss() after OK does not fire this listener, so one close never reports both confirm
        // and cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onColorCancel(ColorPickerDialog.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.color_confirm_tv) {
            listener.onColorConfirm(this, color);
            dismiss();
        } else {
            // Any other view with this listener is the cancel button.
            cancel();
        }
    }
}
