/*
 * Gates entry to the MakeSGActivity editor behind sign-in and membership, and offers non-members a
 * rewarded video ad as an alternative to the VipActivity purchase screen. mTTAdNative is created
 * in onCreate only when SharePManager reports the ad SDK as initialised. isComplete is set and
 * cleared by the IRewardVideoAd callbacks. The editor opens after the permission step only when a
 * close follows a full viewing, or when the user is already a member. onResume refreshes the
 * cached membership from the server, because the onClick check reads only that cache.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.adutil.IRewardVideoAd;
import com.talrafen.mojian.utils.adutil.TTAdManagerHolder;
import com.talrafen.mojian.utils.adutil.TTRewardVideoAdUtil;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.dialogutil.DialogWarnVideo;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class ShiGuangActivity extends BaseActivity implements View.OnClickListener, IRewardVideoAd {
    private Activity activity;
    /**
     * Stays null when the SDK flag is off; loadVideo checks the same flag before passing it to
     * TTRewardVideoAdUtil.
     */
    private TTAdNative mTTAdNative;
    /**
     * Only onAdComplete sets this to 1, and onAdClose resets it when it acts. A later close
     * without a new full viewing therefore does not open the editor a second time.
     */
    private int isComplete = 0;//0 未看完整段视频  1完成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiguang);
        AppUtil.setBarTextColor(this, true);
        activity = this;

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView chooseTv = findViewById(R.id.shiguang_choose_btn);

        backLay.setOnClickListener(this);
        chooseTv.setOnClickListener(this);
        initRewardAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.shiguang_choose_btn:
                // An empty cached user id sends the user to sign in first; the return skips both
                // the membership check and the ad offer.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    return;
                }
                // Only the value 1 counts as membership; every other value leads to the
                // ad-or-purchase dialog.
                if (SharePManager.getCachedVip() == 1) {
                    initStoragePermission();
                } else {
                    showVipDialog();
                }
                break;
        }
    }

    /**
     * The dialog's two callbacks are the two routes open to a non-member: onVideo plays a rewarded
     * ad, and toVip opens the purchase screen.
     */
    private void showVipDialog() {
        DialogWarnVideo dialogWarnVideo = new DialogWarnVideo(activity);
        dialogWarnVideo.showWarn();
        dialogWarnVideo.setOnClick(new DialogWarnVideo.OnClick() {
            @Override
            public void onVideo() {
                loadVideo();
            }

            @Override
            public void toVip() {
                Intent intent = new Intent(activity, VipActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The ad manager is asked for any permissions it needs before the loader is created. The
     * loader is bound to this activity and reused by each later loadVideo call.
     */
    private void initRewardAd() {
        if (SharePManager.getIS_INIT_SDK()) {
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
            mTTAdNative = ttAdManager.createAdNative(activity);
        }
    }

    private void loadVideo() {
        // Without the SDK flag no ad can load, so the purchase screen opens instead of the video.
        if (SharePManager.getIS_INIT_SDK()) {
            // This activity is passed as the IRewardVideoAd listener, so the ad's lifecycle comes
            // back through onAdComplete, onAdClose, onAdSkip and onError below.
            TTRewardVideoAdUtil ttRewardVideoAdUtil = new TTRewardVideoAdUtil(activity, mTTAdNative, this);
            ttRewardVideoAdUtil.loadAd(getString(R.string.csj_jilivideo_id), 1);
            ToastHelper.showCenterToast("视频结束后即可制作");
        } else {
            startActivity(new Intent(activity, VipActivity.class));
        }
    }

    @Override
    public void onAdClose() {
        // The reward depends on callback order. For a full viewing, onAdComplete sets 1, then
        // onAdClose resets it to 0 and continues to the permission step. After a skip, onAdSkip
        // sets 0, so the close only logs.
        if (isComplete == 1) {
            isComplete = 0;
            initStoragePermission();
        }
        LogUtil.log("视频关闭");
    }

    @Override
    public void onError() {
        // A failed ad clears any pending reward and falls back to the purchase screen.
        isComplete = 0;
        startActivity(new Intent(activity, VipActivity.class));
        LogUtil.log("视频错误");
    }

    @Override
    public void onShow() {
        LogUtil.log("视频显示");
    }

    @Override
    public void onAdComplete() {
        LogUtil.log("视频播放完成");
        isComplete = 1;
    }

    @Override
    public void onAdSkip() {
        isComplete = 0;
        LogUtil.log("视频跳过完成");
    }

    private void initStoragePermission() {
        // When access is already granted, the editor opens at once. Otherwise both answers to the
        // request open the editor, so a denial does not stop the flow.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    toIntent();
                }

                @Override
                public void onFailed(boolean isPermanentlyDenied) {
                    toIntent();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            toIntent();
        }
    }

    private void toIntent() {
        Intent intent = new Intent(activity, MakeSGActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a user id nothing is queried, and the cached membership values stay as they
        // were.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            return;
        }
        getIsVip();
    }

    private void getIsVip() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        // The base address is set on the shared RetrofitManagers instance just before the request
        // service is used, so this call goes to that server.
        retrofitManager.setHEADER_URL("https://app-server.example/xiangji_mojian/");
        manager.addObserver(
                retrofitManager.doRequest(
                        retrofitManager.getRequestService().isVip(
                                params
                        ),
                        new RxObserverListener<VipBean>() {
                            @Override
                            public void onSuccess(VipBean vipBean) {
                                // Only a non-null body updates the cache. onStatus does nothing,
                                // so an error status leaves the old membership flag in place for
                                // the next tap.
                                if (vipBean != null) {
                                    SharePManager.setCachedVip(vipBean.getIs_member());
                                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                                }
                            }

                            @Override
                            public void onStatus(ErrorBean status) {

                            }
                        }
                )
        );
    }
}
