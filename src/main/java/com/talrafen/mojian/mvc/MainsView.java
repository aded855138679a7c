/*
 * A LinearLayout root that exposes the tab RadioGroup once initModule has looked it up among its
 * children.
 */
package com.talrafen.mojian.mvc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.talrafen.mojian.R;

/**
 * Root of activity_main: the fragment container above the tab bar.
 */
public class MainsView extends LinearLayout {

    public RadioGroup mainRadioGroup;

    public MainsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this only after the layout has been inflated; until then, mainRadioGroup stays null.
     */
    public void initModule() {
        mainRadioGroup = findViewById(R.id.main_radio_group);
    }
}
