/*
 * Sets the layout for an image-combining screen. It binds the background image view and three text
 * views, one to make and two to choose, from that layout. No click listeners are attached here.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;

public class PinTuActivity extends BaseActivity  {
    private Activity activity;
    ImageView ivBg;
    TextView tvMake,tvChoseOne,tvChoseTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pintu);
        activity = this;
        ivBg = findViewById(R.id.iv_show);
        tvMake = findViewById(R.id.make_bg);
        tvChoseOne = findViewById(R.id.chose_one);
        tvChoseTwo = findViewById(R.id.chose_two);
    }
}
