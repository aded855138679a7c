/*
 * Gates entry to the MakeSexActivity editor behind sign-in and membership. A tap on the choose
 * button sends a user with no cached id to LoginActivity and a non-member to VipActivity. A member
 * goes through a storage permission step and then on to the editor. Whenever the screen resumes
 * with a cached user id, it asks the server for the membership state and writes the flag, end time
 * and type into SharePManager, which the next tap reads.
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

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class SexChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous listeners and the intents built inside them can use it
     * as their Context.
     */
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_change);
        AppUtil.setBarTextColor(this, true);
        activity = this;

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView chooseTv = findViewById(R.id.sex_choose_btn);

        backLay.setOnClickListener(this);
        chooseTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.sex_choose_btn:
                if (LogUtil.isOpen) {
                    SharePManager.setCachedVip(1);
                }
                // An empty cached user id counts as signed out. The return skips the membership
                // check, so a signed-out user never reaches VipActivity or the editor from this
                // tap. The type extra of 1 is read by LoginActivity.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    return;
                }
                // Only the cached value 1 counts as membership; any other value, including one
                // never fetched from the server, opens the purchase screen instead.
                if (SharePManager.getCachedVip() == 1) {
                    initStoragePermission();
                } else {
                    Intent intent = new Intent(activity, VipActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initStoragePermission() {
        // If access is already granted, the request is skipped and the editor opens at once.
        // Otherwise the request runs, and both onSucceed and onFailed open the editor, so the
        // user's answer never blocks navigation.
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
        Intent intent = new Intent(activity, MakeSexActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a user id there is nothing to query, so the cached membership values stay as
        // they were.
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
        // The base address is set on the shared RetrofitManagers instance before getRequestService
        // builds the call, so this request goes to that server.
        retrofitManager.setHEADER_URL("https://app-server.example/xiangji_mojian/");
        manager.addObserver(
                retrofitManager.doRequest(
                        retrofitManager.getRequestService().isVip(
                                params
                        ),
                        new RxObserverListener<VipBean>() {
                            @Override
                            public void onSuccess(VipBean vipBean) {
                                // A null body leaves the cache untouched. onStatus is empty, so an
                                // error status also keeps the previous membership values.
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
