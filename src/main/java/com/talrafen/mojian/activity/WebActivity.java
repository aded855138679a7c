package com.talrafen.mojian.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;

/**
 * Shows one of the documents shipped in the app's assets, chosen by the String extra "type":
 * "1" the user agreement, "2" the privacy policy, "3" the MD5 rules.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TextView titleTv = findViewById(R.id.web_title_tv);
        WebView webView = findViewById(R.id.web_view);
        String type = getIntent().getStringExtra("type");
        if ("2".equals(type)) {
            titleTv.setText("隐私政策");
            webView.loadUrl("file:///android_asset/privacy.html");
        } else if ("3".equals(type)) {
            titleTv.setText("MD5修改规则");
            webView.loadUrl("file:///android_asset/md5_rules.html");
        } else {
            titleTv.setText("用户协议");
            webView.loadUrl("file:///android_asset/agreement.html");
        }
    }
}
