/*
 * On first run, a non-cancelable dialog waits for the user. Agreeing requests phone-state
 * permission and then runs activation, while declining goes straight to MainActivity. On later
 * runs, activation runs only if that permission is already granted. Activation initialises the ad
 * SDK holder, collects device identifiers, caches them in SharePManager and posts them to the
 * server. Success, a thrown error and an error status all continue to loadCsjAd. Its error,
 * timeout, skip, countdown-end and no-view cases all leave through gotoMainActivity, which also
 * finishes this screen.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.MyApp;
import com.talrafen.mojian.utils.adutil.TTAdManagerHolder;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.StringUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.baseutils.UUIDUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.talrafen.mojian.utils.screenutil.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Launch screen: shows the agreement dialog on first run, then sends activation data, then shows a
 * splash ad, and finally opens MainActivity.
 */
public class SplashActivity extends BaseActivity{
    /**
     * Assigned only inside loadCsjAd, and only when the SDK flag is set.
     */
    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    private Activity activity;
    /**
     * Filled in onCreate with the Android release string. Activation sends it as the ua parameter,
     * with spaces removed.
     */
    private String ua = "";
    /**
     * Stays null until showXieYi builds the dialog. The null guard there stops a second call from
     * creating a second dialog.
     */
    private Dialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the splash
        // layout can draw under the status bar.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);
        activity = this;
        ua = Build.VERSION.RELEASE;
        AppUtil.setBarTextColor(activity, true);
        AppUtil.setStatusBarColor(activity, R.color.splash_bar);
        mSplashContainer = findViewById(R.id.splash_container);
        // After the agreement has been answered, activation and the ad run only if phone-state
        // permission is already granted; otherwise the app goes directly to MainActivity.
        if (SharePManager.getIS_READ_XIEYI()) {
            if (isAllow()) {
                toJiHuo();
            } else {
                gotoMainActivity();
            }
        } else {
            showXieYi();
        }
    }

    /**
     * Reports whether READ_PHONE_STATE is granted. onCreate uses it on later runs to choose
     * between activation and going straight to MainActivity.
     */
    private boolean isAllow() {
        int isAllowPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        return isAllowPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void showXieYi() {
        if (agreementDialog != null) {
            return;
        }
        agreementDialog = new Dialog(activity, R.style.MyDialog_progress);
        View view = View.inflate(activity, R.layout.dialog_xieyi_lay, null);

        TextView noTv = view.findViewById(R.id.no_tv);
        TextView yesTv = view.findViewById(R.id.yes_tv);
        TextView protocol = view.findViewById(R.id.yonghu_check_tv);

        // The two clickable spans in setAgreementLinks use fixed character offsets into this text.
        // Changing the wording means moving those offsets too.
        String describe = "您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        setAgreementLinks(describe, protocol);

        noTv.setOnClickListener(agreementClickListener);
        yesTv.setOnClickListener(agreementClickListener);
        // Back presses and outside taps cannot close the dialog, so startup moves on only through
        // one of its two buttons.
        agreementDialog.setCancelable(false);
        agreementDialog.setContentView(view);
        if (AppUtil.canShowDialog(activity)) {
            agreementDialog.show();
        }
    }

    /**
     * Both buttons record the agreement as answered, so the dialog is not built again on the next
     * launch. Only the agree button continues to the permission request and activation.
     */
    private View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yes_tv:
                    SharePManager.setIS_READ_XIEYI(true);
                    agreementDialog.dismiss();
                    initPermission();
                    break;
                case R.id.no_tv:
                    SharePManager.setIS_READ_XIEYI(true);
                    agreementDialog.dismiss();
                    gotoMainActivity();
                    break;
            }
        }
    };

    /**
     * Adds two clickable spans to the text, each opening WebActivity with a type extra: "1" for
     * the agreement and "2" for the policy. Each span draws in blue with an underline.
     */
    private void setAgreementLinks(String describe, TextView detail) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(describe);
        ClickableSpan service = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        // Offsets 4 to 10 (end exclusive) cover characters 4 through 9, the six-character
        // bracketed agreement title that starts right after the four leading characters.
        spannableStringBuilder.setSpan(service, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan policy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        // Offsets 11 to 17 cover characters 11 through 16, the bracketed policy title. It starts
        // after the one joining character at index 10.
        spannableStringBuilder.setSpan(policy, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        detail.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明，否则会一直出现高亮   //实现文本内容部分点击效果需设置
        detail.setText(spannableStringBuilder);
        detail.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件            //实现文本内容部分点击效果需设置
    }

    private void loadCsjAd() {
        // Without the SDK flag no ad is requested, and startup goes straight to MainActivity.
        if (SharePManager.getIS_INIT_SDK()) {
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            mTTAdNative = ttAdManager.createAdNative(activity);
            // The requested image size is the screen's full width and height in pixels, taken from
            // DensityUtil.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getString(R.string.csj_splash_id))
                    .setImageAcceptedSize(DensityUtil.getPXWidth(activity), DensityUtil.getPXHeight(activity))
                    .setAdLoadType(TTAdLoadType.PRELOAD)//用于标注此次的广告请求用途为预加载
                    .build();
            // The final argument of 3500 is the load timeout in milliseconds. If no ad arrives in
            // time, onTimeout opens MainActivity.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

                @Override
                public void onError(int code, String message) {
                    gotoMainActivity();
                    LogUtil.log(code + "错误" + message);
                }

                @Override
                public void onTimeout() {
                    gotoMainActivity();
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    if (ttSplashAd == null) {
                        return;
                    }
                    View view = ttSplashAd.getSplashView();
                    // The ad view replaces anything already in the container, but only while the
                    // container exists and the activity is not finishing. Otherwise startup moves
                    // on without showing the ad.
                    if (view != null && mSplashContainer != null && !SplashActivity.this.isFinishing()) {
                        mSplashContainer.removeAllViews();
                        mSplashContainer.addView(view);
                    } else {
                        gotoMainActivity();
                    }
                    // A skip or the end of the countdown both close the splash screen by opening
                    // MainActivity.
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            LogUtil.log("广告点击");
                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onAdSkip() {
                            gotoMainActivity();
                        }

                        @Override
                        public void onAdTimeOver() {
                            gotoMainActivity();
                        }
                    });
                    // Ads whose interaction type is a download get a listener that only logs
                    // download progress.
                    if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                            boolean hasShow = false;

                            @Override
                            public void onIdle() {
                                LogUtil.log("onIdle()");
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!hasShow) {
                                    hasShow = true;
                                }
                                LogUtil.log("onDownloadActive()");
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                LogUtil.log("onDownloadPaused()");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                LogUtil.log("onDownloadFailed()");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                LogUtil.log("onDownloadFinished()");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                LogUtil.log("onInstalled()");
                            }
                        });
                    }
                }
            }, 3500);
        } else {
            gotoMainActivity();
        }
    }

    /**
     * Runs after the agreement step and the permission check, on every path that leads to the ad.
     * It starts with TTAdManagerHolder.init, which loadCsjAd later relies on.
     */
    private void toJiHuo() {
        TTAdManagerHolder.init(MyApp.getMyApp());
        String oaid;
        // A previously cached OAID is reused. Otherwise the value from MyApp is taken, with an
        // empty value stored as an empty string.
        if (TextUtils.isEmpty(SharePManager.getUSER_OAID())) {
            oaid = MyApp.getOaid();
            if (TextUtils.isEmpty(oaid))
                oaid = "";
        } else {
            oaid = SharePManager.getUSER_OAID();
        }
        // Brand and model are joined with no separator, and any spaces are stripped later when
        // this is sent as phone_model.
        String model = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(this);
        String androidId = UUIDUtils.getAndroidId(this);
        // Indexes 0 and 1 select the two IMEI slots. The slot-0 value is cached both as the device
        // id and as the first IMEI.
        String deviceId = UUIDUtils.getIMEI(activity, 0);//IMEI
        String deviceId1 = UUIDUtils.getIMEI(activity, 1);//IMEI

        SharePManager.setUSER_ANDROID(androidId);
        SharePManager.setUSER_MODEL(model);
        SharePManager.setUSER_OAID(oaid);
        SharePManager.setUSER_MAC(mac);
        SharePManager.setCachedDeviceID(deviceId);
        SharePManager.setUSER_IMEI(deviceId);
        SharePManager.setUSER_IMEI1(deviceId1);

        RxManager manager = new RxManager();
        Map<String, String> params = new HashMap<>();
        // Each identifier goes through StringUtil.toVoidNull and has its spaces removed before
        // sending. The device_id, id_sys and imei parameters all carry the same slot-0 value.
        params.put("device_id", StringUtil.toVoidNull(deviceId).replace(" ", ""));
        params.put("id_sys", StringUtil.toVoidNull(deviceId).replace(" ", ""));
        params.put("oaid", oaid);
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("device", "android");
        params.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));
        params.put("mac", StringUtil.toVoidNull(mac).replace(" ", ""));
        params.put("imei", StringUtil.toVoidNull(deviceId).replace(" ", ""));
        params.put("imei1", StringUtil.toVoidNull(deviceId1).replace(" ", ""));
        params.put("androidid", StringUtil.toVoidNull(androidId).replace(" ", ""));
        params.put("phone_model", StringUtil.toVoidNull(model).replace(" ", ""));
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log("激活参数"+params.toString());
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        // The base address is set on the shared RetrofitManagers instance right before the
        // activation request is built.
        retrofitManager.setHEADER_URL("https://app-server.example/xiangji_mojian/");
        manager.addObserver(
                retrofitManager.doRequest(
                        retrofitManager.getRequestService().toJihuo(
                                params
                        ),
                        new RxObserverListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                                loadCsjAd();
                            }

                            // Both a thrown error and an error status also go on to the splash
                            // ad, so a failed activation does not stop startup.
                            @Override
                            public void onError(Throwable e) {
                                // The base listener's onError still runs before the ad step.
                                super.onError(e);
                                loadCsjAd();
                            }

                            @Override
                            public void onStatus(ErrorBean status) {
                                loadCsjAd();
                            }

                        }
                )
        );
    }

    /**
     * Calling finish removes the splash screen from the back stack, so pressing Back in
     * MainActivity does not return here.
     */
    private void gotoMainActivity() {
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    /**
     * Only READ_PHONE_STATE is requested. A denial shows a toast and then still runs activation,
     * with the same identifier collection as the granted case.
     */
    private void initPermission() {
        int isAllowPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (isAllowPermission != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    toJiHuo();
                }

                @Override
                public void onFailed(boolean isPermanentlyDenied) {

                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");

                    toJiHuo();
                }
            }, Manifest.permission.READ_PHONE_STATE);
        } else {
            toJiHuo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the ad view from the container so it is not kept attached after this screen is
        // destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        setContentView(R.layout.view_null);
    }
}
