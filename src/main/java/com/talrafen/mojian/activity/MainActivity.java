/*
 * Hosts the home screen. onCreate builds the view through MainsView and hands it to
 * MainsController starting at item 0. Each resume with a cached user id refreshes the membership
 * cache from the server. Back presses open an exit confirmation instead of leaving.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.mvc.MainsController;
import com.talrafen.mojian.mvc.MainsView;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Home screen. It exposes itself through the static field instance, which LoginActivity checks to avoid
 * starting a second copy.
 */
public class MainActivity extends BaseActivity{

    private Activity activity;
    private MainsView mainView;
    private MainsController mainsController;
    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the last created instance.
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         instance=MainActivity.this;
        activity=MainActivity.this;

        // 恢复时清空整个 Fragment 回退栈
        if(null!=savedInstanceState){
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        mainView= findViewById(R.id.main_view);
        mainView.initModule();

        mainsController=new MainsController(mainView,this);
        mainsController.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No request is made without a cached user id; LoginActivity stores it before its own
        // membership call.
        if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
    }

    /**
     * Unlike LoginActivity's version, this one also sends qudao and never navigates. A null body
     * or any error status leaves the cached values as they were.
     */
    private void getIsVip(){
        RxManager rxManager=new RxManager();
        Map<String,String> data=new HashMap<>();
        data.put("id_user",SharePManager.getCachedUserid());
        data.put("qudao",getString(R.string.youmeng_channel));
        data.put("versions",getString(R.string.update_version));
        RetrofitManagers managers=RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.server.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(data),new RxObserverListener<VipBean>(){

            @Override
            public void onSuccess(VipBean apiResult) {
                if(apiResult!=null){

                    SharePManager.setCachedVip(apiResult.getIs_member());
                    SharePManager.setCACHED_VIP_END(apiResult.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(apiResult.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }

    @Override
    public void onBackPressed() {
        // Replaces default back handling, so back never finishes this activity directly.
        showExit();
    }



    Dialog exitDialog;
    private void showExit() {
        // A new dialog is built on every back press; setCancelable(false) below means only its two
        // buttons close it.
        exitDialog = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView exitTv = inflate.findViewById(R.id.exit_user_app);
        TextView tvCancel = inflate.findViewById(R.id.know_user_app);
        exitTv.setOnClickListener(exitDialogClickListener);
        tvCancel.setOnClickListener(exitDialogClickListener);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(inflate);
        exitDialog.show();
    }

    /**
     * Refers to exitDialog, which only showExit assigns. The listener is attached only to views
     * inside that dialog, so the field is set whenever it runs.
     */
    View.OnClickListener exitDialogClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.exit_user_app: // 确定
                    exitDialog.dismiss();
                    // Ends the whole process right after dismissing, not just this activity.
                    System.exit(0);
                break;
                case R.id.know_user_app: // 取消
                    exitDialog.dismiss();
                break;
            }
        }
    };

}
