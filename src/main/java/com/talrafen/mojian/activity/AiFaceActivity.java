/*
 * Gates entry to the face-making screen by login and membership. Each time the screen resumes with
 * a stored user id, it asks the server for membership status and caches the member flag, end time
 * and type in SharePManager. The choose button reads only those cached values to send the user to
 * login, to MakeFaceActivity, or to VipActivity, so routing reflects the last successful reply.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

/**
 * AI换脸
 */
public class AiFaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; getIsVip reads strings through it, which works because onResume always
     * follows onCreate.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiface);
        AppUtil.setBarTextColor(this,true);
        activity=this;
        RelativeLayout back_lay = findViewById(R.id.back_lay);
        TextView ai_choose_btn = findViewById(R.id.ai_choose_btn);
        back_lay.setOnClickListener(this);
        ai_choose_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.ai_choose_btn:
                // When this flag is on, the cached flag is set to 1 first, so any logged-in user
                // takes the MakeFaceActivity branch.
                if(LogUtil.isOpen){
                    SharePManager.setCachedVip(1);
                }
                // The user id is checked before membership, so a leftover VIP flag without an id
                // still leads to login.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (SharePManager.getCachedVip()==1){
                    Intent intent = new Intent(activity, MakeFaceActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(activity,VipActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here means that after returning from login or VipActivity, the next tap sees
        // updated status.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }

    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared singleton before the request service is fetched.
        managers.setHEADER_URL("https://api.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(map),
                new RxObserverListener<VipBean>() {
                    @Override
                    public void onSuccess(VipBean vipBean) {
                        // A null reply leaves the previously cached values in place.
                        if (vipBean != null) {
                            SharePManager.setCachedVip(vipBean.getIs_member());
                            SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                            SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                    }
                }));
    }
}
