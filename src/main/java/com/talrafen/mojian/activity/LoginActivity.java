/*
 * Runs the WeChat sign-in screen. The agreement box must stay ticked before the login button sends
 * a WeChat auth request. On each resume with no cached user id, any WeChat profile JSON already in
 * SharePManager is split into separate cached fields and posted to the server by toLogin. A
 * successful login caches the returned uuid and chains into getIsVip, which caches membership data
 * and then leaves the screen. The type extra decides the exit: 1 finishes back to the caller, and
 * any other value goes through toMain. One progress dialog, shown and dismissed through
 * main-thread posts, spans both requests.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.base.MyApp;
import com.talrafen.mojian.bean.UserBean;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.baseutils.AppManager;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.KeyUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.StringUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.network.EncryDataUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivSelect;
    /**
     * Agreement consent. It starts ticked, so login works without touching the box, and each tap
     * on the box row flips it.
     */
    private boolean isSelect=true;
    private Activity activity;
    /**
     * Launch mode from the "type" intent extra, 0 when absent; 1 means just finish on exit, any
     * other value routes to the home screen.
     */
    private int type;

    /**
     * Created lazily on the first showDialog and then reused; it is only read and written inside
     * runnables posted to the main looper.
     */
    private ProgressDialog waitingDialog;

    //微信APPID
    private String APPID;
    private IWXAPI api;

    private String oaid;

    /**
     * Creates the WeChat API object with the app id from resources and registers it; onCreate
     * calls this before returning, so api is set before any click can be dispatched on the main
     * thread.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(activity, APPID, true);
        api.registerApp(APPID);
    }

    /**
     * Android release string such as "13", sent to the server as the ua parameter.
     */
    private String ua="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);
        activity=LoginActivity.this;
        type=getIntent().getIntExtra("type",0);
        AppUtil.setStatusBarColor(activity,R.color.login_top);

        // Must be read before regToWx below, which hands it to the SDK.
        APPID=getResources().getString(R.string.wx_id);
        ua=android.os.Build.VERSION.RELEASE;

        RelativeLayout gouxuanLay= findViewById(R.id.gouxuan_lay);
        RelativeLayout backlay= findViewById(R.id.back_lay);
        TextView wxLoginTv=findViewById(R.id.wx_login_tv);
        TextView wxYHXYTv=findViewById(R.id.wx_yonghuxieyi_tv);
        TextView wxYSZCTv=findViewById(R.id.wx_yinsizhengce_tv);
        TextView wxCancleTv=findViewById(R.id.wx_cancle_tv);
        ivSelect=findViewById(R.id.wx_gouxuan_iv);

        wxYHXYTv.setOnClickListener(this);
        wxYSZCTv.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        wxCancleTv.setOnClickListener(this);
        wxLoginTv.setOnClickListener(this);
        backlay.setOnClickListener(this);

        regToWx();

        // Taps on the box row flip isSelect and then refresh the tick icon through setImage.
        gouxuanLay.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back row and the cancel text follow the same exit rule as the end of getIsVip: type
        // 1 finishes, other values go to the home screen.
        switch (v.getId()){
            case R.id.back_lay :
                if(type==1){
                    finish();
                }else{
                    toMain();
                }
                break;
            case R.id.gouxuan_lay :
                isSelect=!isSelect;
                setImage();
                break;
            case R.id.wx_login_tv :
                if(isSelect){
                    // When LogUtil.isOpen is set, the WeChat step is skipped and the screen goes
                    // straight to the home screen.
                    if(LogUtil.isOpen){
                        toMain();
                        return;
                    }
                    // send oauth request
                    if (!api.isWXAppInstalled()) {
                        ToastHelper.showCenterToast("您的设备未安装微信客户端");
                        return;
                    } else  {
                        // Nothing here waits for a reply; this screen continues in onResume once
                        // it finds cached WeChat info.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);

                    }
                }else{
                    ToastHelper.showCenterToast("请先勾选并同意用户协议");
                }
                break;
            case R.id.wx_yinsizhengce_tv:
                toOther("2");
                break;
            case R.id.wx_yonghuxieyi_tv:
                toOther("1");
                break;
            case R.id.wx_cancle_tv :

                if(type==1){
                    finish();
                }else{
                    toMain();
                }

                break;
        }
    }

    /**
     * Mirrors isSelect in the tick icon and is called after every toggle.
     */
    private void setImage(){
        if(isSelect){
            ivSelect.setImageResource(R.mipmap.ic_wx_select);
        }else{
            ivSelect.setImageResource(R.mipmap.ic_wx_normal);
        }
    }

    /**
     * The parameter shadows the int field type; this string, "1" or "2" from onClick, goes to
     * WebActivity as its "type" extra.
     */
    private void toOther(String type){
        Intent intent=new Intent(activity, WebActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    /**
     * Reads the WeChat fields cached by onResume back from SharePManager rather than taking
     * arguments. The progress dialog shown here stays up until an error, a status reply, or the
     * end of getIsVip closes it.
     */
    public void toLogin(){
        String USER_MODEL = SharePManager.getUSER_MODEL();
        String USER_MAC = SharePManager.getUSER_MAC();
        String USER_ANDROID = SharePManager.getUSER_ANDROID();
        String USER_IMEI = SharePManager.getUSER_IMEI();
        String USER_IMEI1 = SharePManager.getUSER_IMEI1();

        showDialog();
        // A stored OAID wins. Otherwise MyApp's value is used, with null or empty turned into ""
        // so the map never holds null for it.
        if(TextUtils.isEmpty(SharePManager.getUSER_OAID())){
            oaid= MyApp.getOaid();
            if(TextUtils.isEmpty(oaid)){
                oaid="";
            }
        }else{
            oaid=SharePManager.getUSER_OAID();
        }

        Map<String,String> params=new HashMap<>();
        params.put("unionid",SharePManager.getCACHED_WX_UNIONID());
        params.put("openid",SharePManager.getCACHED_WX_OPPENID());
        params.put("wechat_photo",SharePManager.getCachedUserHead());
        params.put("nick_name",SharePManager.getCachedUsername());
        params.put("versions",getString(R.string.update_version));
        // Unix seconds, for example 1700000000123 ms becomes 1700000000.
        params.put("date_time",String.valueOf(System.currentTimeMillis()/1000));

        // The key is computed over the six entries present at this point (unionid, openid,
        // wechat_photo, nick_name, versions, date_time). Every entry added below is sent but is
        // not part of that input, so moving a put above this line changes the key.
        params.put("key", EncryDataUtils.encryData(KeyUtil.formatUrlMap(params,true,true),"user_Login"));

        params.put("qudao",getString(R.string.youmeng_channel));
        params.put("device","android");
        // Spaces are stripped from each device value; for example, a model "SM G991" is sent as
        // "SMG991".
        params.put("imei",StringUtil.toVoidNull(USER_IMEI).replace(" ",""));
        params.put("imei1",StringUtil.toVoidNull(USER_IMEI1).replace(" ",""));
        params.put("device_id",StringUtil.toVoidNull(USER_IMEI).replace(" ",""));
        params.put("ua",StringUtil.toVoidNull(ua).replace(" ",""));
        params.put("androidid",StringUtil.toVoidNull(USER_ANDROID).replace(" ",""));
        params.put("mac",StringUtil.toVoidNull(USER_MAC).replace(" ",""));
        params.put("phone_model",StringUtil.toVoidNull(USER_MODEL).replace(" ",""));
        params.put("oaid",oaid);
        LogUtil.log("登录参数"+params.toString());

        RxManager rxManager=new RxManager();
        RetrofitManagers managers=RetrofitManagers.getInstance();
        // The shared RetrofitManagers instance gets its base URL set before each request is built;
        // getIsVip sets the same value.
        managers.setHEADER_URL("https://api.server.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().wxLogin(params),new RxObserverListener<UserBean>(){

            @Override
            public void onSuccess(UserBean apiResult) {
                // The dialog stays up on this path until getIsVip finishes and the next screen
                // replaces this one.
                if(apiResult!=null){

                    // getIsVip reads this cached id back as id_user, so it must be stored first.
                    SharePManager.setCachedUserid(apiResult.getUuid());
                    getIsVip();

                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean error) {
                dismissDialog();
                // A "1001" status only shows a toast; it neither caches a user id nor leaves the
                // screen.
                if("1001".equals(error.getStatus())){
                    ToastHelper.showCenterToast("登录成功");
                }else{
                    ToastHelper.showCenterToast(error.getMessage()==null?"失败":error.getMessage());
                }
            }
        }));
    }

    /**
     * Caches membership flag, end time and type, then leaves the screen. A null body or an error
     * status still navigates, but the VIP cache is left unchanged.
     */
    private void getIsVip(){
        RxManager rxManager=new RxManager();
        Map<String,String> data=new HashMap<>();
        data.put("id_user",SharePManager.getCachedUserid());
        data.put("versions",activity.getString(R.string.update_version));
        LogUtil.log(data.toString());
        RetrofitManagers managers=RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.server.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(data), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean apiResult) {
                dismissDialog();
                if(apiResult!=null){
                    SharePManager.setCachedVip(apiResult.getIs_member());
                    SharePManager.setCACHED_VIP_END(apiResult.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(apiResult.getMember_type());
                    if(type==1){
                        finish();
                    }else{
                        toMain();
                    }
                }else{
                    if(type==1){
                        finish();
                    }else{
                        toMain();
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // On a transport error the dialog closes but no navigation happens, so the user
                // stays on the login page.
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean error) {
                onSuccess(null);
            }
        }));
    }

    /**
     * 同步的显示Dialog
     */
    private synchronized void showDialog() {
        // The synchronized lock only covers the posting. The null check, creation and show run
        // later on the main thread in post order, so a dismiss posted after this show runs after
        // it.
        Handler mHandler = new Handler(activity.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    // Not cancelable, so back or outside taps cannot close it; only dismissDialog
                    // does.
                    waitingDialog.setCancelable(false);
                }
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    // Skipped once the activity is destroyed.
                    if (!activity.isDestroyed()) {
                        waitingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 同步的Dismiss对话框
     */
    private synchronized void dismissDialog() {
        Handler mHandler = new Handler(activity.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Does nothing if the dialog was never created or is already hidden, so repeated
                // calls change nothing.
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    if (!activity.isDestroyed()) {
                        waitingDialog.dismiss();
                    }
                }
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // audio 服务改由 ApplicationContext 提供
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                // Every other service still comes from the wrapped base context.
                return super.getSystemService(name);
            }

        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the base class never starts tracking the back
        // key and back presses do not close this screen. The back row and cancel text are the
        // exits.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while no user id is cached, including the first resume right after onCreate.
        if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
            String wxinfo=SharePManager.getCACHED_WX_INFO();
            if(!TextUtils.isEmpty(wxinfo)){

                try {
                    JSONObject json=new JSONObject(wxinfo);
                    // getString throws on any missing key, which skips all four cache writes.
                    // toLogin still runs because it sits outside the try, using whatever was
                    // cached before.
                    String nickname=json.getString("nickname");
                    String headimgurl=json.getString("headimgurl");
                    String openid=json.getString("openid");
                    String unionid=json.getString("unionid");
                    SharePManager.setCACHED_WX_OPPENID(openid);
                    SharePManager.setCACHED_WX_UNIONID(unionid);
                    SharePManager.setCachedUsername(nickname);
                    SharePManager.setCachedUserHead(headimgurl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toLogin();
            }
        }
    }

    private void toMain(){

        // Starts the home screen only when AppManager reports no live instance, then always
        // finishes, so an existing home screen is reused instead of stacked.
        if(!AppManager.isActivityExist(MainActivity.instance))
            startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

}
