package com.talrafen.mojian.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrafen.mojian.utils.baseutils.AppManager;

/**
 * Superclass of every screen. It registers each screen with AppManager while it lives.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
