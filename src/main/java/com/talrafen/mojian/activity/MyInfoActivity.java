/*
 * Sets the screen's layout and keeps a reference to itself as the Activity, for a profile screen
 * declared with head, VIP badge and text fields. It implements View.OnClickListener for its own
 * views.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView ivHead;
    private ImageView ivVipBiao;
    private TextView tvVipDate, tvName, tvVipInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        activity = this;
    }

    private void initView() {

    }

    @Override
    public void onClick(View view) {
    }
}
