package com.talrafen.mojian.utils.colorpicker;

/**
 * Reports what happens in a {@link ColorPickerDialog}.
 */
public interface OnColorPickerListener {

    /**
     * A colour was picked; called on each pick, before OK or cancel.
     */
    void onColorChange(ColorPickerDialog dialog, int color);

    /**
     * The dialog was cancelled.
     */
    void onColorCancel(ColorPickerDialog dialog);

    /**
     * OK was pressed; color is the last colour picked, or the starting one.
     */
    void onColorConfirm(ColorPickerDialog dialog, int color);
}
