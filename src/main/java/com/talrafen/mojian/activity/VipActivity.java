/*
 * Shows the membership purchase screen: it loads plan options from the server into a grid, lets
 * the user pick a plan and a payment method, and starts either a WeChat or an Alipay payment.
 * onCreate fills the status labels from cached membership data and requests the plans, and setData
 * puts a default plan into chooseBean, which the pay button needs before it does anything. The
 * WeChat path chains getWxConfig into toPayPre. The Alipay path runs PayTask on a worker thread
 * and posts the parsed status to mHandler. Payment results lead back to getIsVip, which refreshes
 * the cached membership fields and both labels, while onResume shows and clears a stored payment
 * result.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talrafen.mojian.R;
import com.talrafen.mojian.adapter.PayGuiGeAdapter;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.PayBean;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.bean.WxPayBean;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.CacheShare;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.baseutils.UserInfoSp;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.views.MyGridView;
import com.talrafen.mojian.views.MyTextView;
import com.talrafen.mojian.wxpay.PrepayIdInfo;
import com.talrafen.mojian.wxpay.WXPayUtils;
import com.talrafen.mojian.wxpay.WeiXinConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通会员
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {
    private MyGridView guiGeGridView;
    private RelativeLayout wechatPay, aliPay,backLay;
    private ImageView ivWechat, ivAliPay;
    /**
     * Selected payment method: 0 sends the pay button down the WeChat path and 1 down the Alipay
     * path. As an unset int it starts at 0, so WeChat is used until the user taps the Alipay row.
     */
    private int payMethod;
    private TextView payMoneyTv, tvShow, tvDate;
    private MyTextView originalPriceTv;
    private TextView tvXieyi, tv_select_buy;
    private Activity activity;
    /**
     * Index of the preselected plan, set by setData to the last plan flagged as recommended. If no
     * plan is flagged it keeps its current value, which is 0 on first load.
     */
    int defPosition;
    /**
     * Plan the user will pay for. It stays null until the plan list arrives, and while it is null
     * the pay button only shows a prompt.
     */
    private PayBean chooseBean;
    /**
     * Order number from the latest payment attempt, taken from either the prepay response or the
     * Alipay order response.
     */
    private String orderNum="";
    /**
     * Receives Alipay results posted from the worker thread, so the toasts and the membership
     * refresh run on the main thread where this field is created.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 191 is the message code that the Alipay thread in buy_member_ai sends. obj holds
                // the extracted result status, or "500" when the SDK returned nothing, which falls
                // through to the failure toast.
                case 191: {
                    String resultInfo= (String) msg.obj;
                    LogUtil.log("支付回调信息"+resultInfo);
                    // resultStatus为"9000"则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastHelper.showCenterToast("支付成功");
                        // Fetches the membership state from the server so the date and status
                        // labels show the new membership.
                        getIsVip();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultInfo, "8000")) {
                            ToastHelper.showCenterToast("支付结果确认中");
                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            ToastHelper.showCenterToast("取消支付");

                        } else {
                            // 其它值判断为支付失败
                            ToastHelper.showCenterToast("支付失败");
                        }
                    }
                }
                break;

                // Any other message code is treated as a failed payment.
                default:
                    ToastHelper.showCenterToast("支付失败");
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        activity=this;
        AppUtil.setStatusBarColor(this,R.color.gray_4c);
        guiGeGridView = findViewById(R.id.pay_guige_list);
        tvDate = findViewById(R.id.show_vip_date);
        tv_select_buy = findViewById(R.id.pay_tv);
        backLay=findViewById(R.id.back_lay);
        wechatPay = findViewById(R.id.weixin_lay);
        aliPay = findViewById(R.id.zfb_lay);
        ivWechat = findViewById(R.id.wechat_select);
        ivAliPay = findViewById(R.id.ali_select);
        payMoneyTv = findViewById(R.id.pay_money_tv);
        tvShow = findViewById(R.id.show_vip_warn);
        originalPriceTv=findViewById(R.id.vip_original_price);
        tvXieyi = findViewById(R.id.tv_btn_xieyi);
        wechatPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        tv_select_buy.setOnClickListener(this);
        setAgreementLinks("2."+"开通特权则默认您已同意魔剪相机《用户协议》和《隐私协议》", tvXieyi);
        // A cached flag of 1 means the user is a member. getIsVip later overwrites this cache and
        // these labels with server values.
        if (SharePManager.getCachedVip() == 1) {
            tvDate.setText(SharePManager.getCACHED_VIP_END() + "到期");
            tvShow.setText("您已是会员可享受以下权益");
        } else {
            tvDate.setText("未开通会员");
        }
        // Until this request succeeds, chooseBean stays null and the pay button only prompts.
        getPayGuiGe();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.pay_tv:
                // The WeChat flow needs two server calls, config and then prepay, before payment
                // starts. The Alipay flow needs one order request made with the plan name.
                if(chooseBean!=null){
                    if(payMethod==0){
                        getWxConfig();
                    }else{
                        buy_member_ai(chooseBean.getGuige_name());
                    }
                }else{
                    ToastHelper.showCenterToast("请选择服务类型");
                }
                break;
            case R.id.weixin_lay:        //微信支付
                setSelectImage(0);
                break;
            case R.id.zfb_lay:          //支付宝支付
                setSelectImage(1);
                break;

        }

    }
    /**
     * 创建服务条款点击事件
     *
     * @param str
     * @param textView
     */
    private void setAgreementLinks(String str, TextView textView) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }

        };
        // In the string passed from onCreate, indexes 17 to 22 hold 《用户协议》, and the end bound 23
        // is exclusive. Tapping it opens WebActivity with type "1". Changing the text shifts these
        // offsets.
        spanStr.setSpan(clickableSpan, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        };

        // Indexes 24 to 29 hold 《隐私协议》, skipping 和 at index 23. Tapping it opens WebActivity with
        // type "2".
        spanStr.setSpan(clickableSpan2, 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
        textView.setText(spanStr);
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * 设置选择支付方式图片状态
     *
     * @param payType
     */
    private void setSelectImage(int payType) {
        // Values other than 0 and 1 leave payMethod and both icons unchanged.
        if (payType == 0) {
            payMethod = 0;//微信
            ivWechat.setImageResource(R.mipmap.ic_pay_select);
            ivAliPay.setImageResource(R.mipmap.ic_pay_normal);
        } else if (payType == 1) {
            payMethod = 1;//支付宝
            ivWechat.setImageResource(R.mipmap.ic_pay_normal);
            ivAliPay.setImageResource(R.mipmap.ic_pay_select);
        }
    }

    /**
     * 1、查询微信配置
     */
    private void getWxConfig() {
        String userId=SharePManager.getCachedUserid();
        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", userId);
        maps.put("versions",activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before each request is
        // built. Every request in this class sets the same value.
        manager.setHEADER_URL("https://service.example/xiangji_mojian/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().getWxConfig(maps), new RxObserverListener<WeiXinConfig>() {
            @Override
            public void onSuccess(WeiXinConfig response) {
                if (response != null) {
                    // The app id comes from resources, while the merchant id and key come from the
                    // response. All three are stored in SharePManager before toPayPre runs.
                    SharePManager.setWX_APP_ID(getString(R.string.wx_id));
                    SharePManager.setWX_SHANGHU_ID(response.getMchid());
                    SharePManager.setWX_ZHIFU_KEY(response.getKey());
                    toPayPre(response.getId_sys_wx_config());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Status "1002" makes the config request start over. Other statuses end the flow
                // without a message.
                if ("1002".equals(errorBean.getStatus())) {
                    getWxConfig();
                }
            }
        }));

    }

    /**
     * 查看获取支付预授权
     *
     * @param sysId
     */
    private void toPayPre(String sysId) {

        String userId = SharePManager.getCachedUserid();
        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", userId);
        // chooseBean is read when the prepay request is built, so a plan tapped after that point
        // does not change this order.
        maps.put("guige_name", chooseBean.getGuige_name());
        maps.put("id_sys_wx_config", sysId);
        maps.put("openid", SharePManager.getCACHED_WX_OPPENID());
        maps.put("qudao", activity.getString(R.string.youmeng_channel));
        maps.put("device", "android");
        maps.put("versions",activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/xiangji_mojian/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().toPrePay(maps), new RxObserverListener<PrepayIdInfo>() {
            @Override
            public void onSuccess(PrepayIdInfo response) {
                if (response != null) {
                    orderNum = response.getOrderNo();
                    // 保存订单信息，供支付结果回调使用
                    WxPayBean bean = new WxPayBean();
                    bean.setUserid(SharePManager.getCachedUserid());
                    bean.setOrderid(orderNum);
                    bean.setItem(chooseBean.getGuige_name());
                    // The stored amount is the same discounted value that setData shows in
                    // payMoneyTv.
                    bean.setAmount(chooseBean.getZhekou_money());
                    UserInfoSp.putObject(activity, bean);
                    WXPayUtils WXPay = new WXPayUtils();
                    // Starts the payment with the order number and nonce from the prepay response.
                    WXPay.Pay(response.getOrderNo(), response.getNonce_str());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Only status "1002" gets a toast here, while the config step retries on that
                // status instead.
                if ("1002".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("支付失败，请重试");
                }
            }
        }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads a payment result stored under these keys, defaulting to "error". The values
        // "succesful", "fail" and "cancle" each get a toast and are then reset to "error", so each
        // toast shows only once.
        String result=CacheShare.getValue(activity,"paymojian","payresmj","error");
        if("succesful".equals(result)){
            ToastHelper.showCenterToast("支付成功");
            CacheShare.putValue(activity,"paymojian","payresmj","error");
        }else if("fail".equals(result)){
            ToastHelper.showCenterToast("支付失败");
            CacheShare.putValue(activity,"paymojian","payresmj","error");
        }else if("cancle".equals(result)){
            ToastHelper.showCenterToast("取消支付");
            CacheShare.putValue(activity,"paymojian","payresmj","error");
        }
        // Membership is refreshed on every resume while a user id is cached, including each return
        // to this screen.
        if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
    }

    /**
     * 从服务器拉取配置信息
     */
    private void getPayGuiGe() {

        Map<String, String> maps = new HashMap<>();
        maps.put("qudao", getString(R.string.youmeng_channel));
        maps.put("versions", getString(R.string.update_version));
        LogUtil.log("支付规格参数"+maps.toString());
        RxManager rxManager=new RxManager();
        RetrofitManagers manager= RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/xiangji_mojian/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().getPayGuiGe(maps), new RxObserverListener<List<PayBean>>() {
            @Override
            public void onSuccess(List<PayBean> mList) {
                // A null or empty list leaves the grid empty and chooseBean null.
                if(mList!=null&&!mList.isEmpty()) {
                   // The grid has at most three columns: 2 plans give 2 columns, and 5 plans give
                   // 3 columns over two rows.
                   guiGeGridView.setNumColumns(Math.min(mList.size(),3));
                    setData(mList);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));

    }

    /**
     * 支付宝支付
     * @param guigeName
     */
    private void buy_member_ai(String guigeName){

        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("guige_name", guigeName);
        maps.put("openid", SharePManager.getCACHED_WX_OPPENID());
        maps.put("qudao", getString(R.string.youmeng_channel));
        maps.put("versions", getString(R.string.update_version));

        RxManager rxManager=new RxManager();
        RetrofitManagers manager= RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/xiangji_mojian/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().buy_member_ai(maps), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The response is the order info handed straight to PayTask, and it is also kept
                // as orderNum.
                if(!TextUtils.isEmpty(response)){
                    orderNum=response;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on this
                            // new thread instead of the main thread.
                            PayTask alipay = new PayTask(activity);
                            String result=alipay.pay(response,true);
                            Message msg = new Message();
                            msg.what = 191;
                            String [] temp=null;
                            // Splits the SDK result on ';' and keeps the part that holds
                            // resultStatus, with its wrapper removed:
                            // "resultStatus={9000};memo={}" becomes "9000". If no part matches,
                            // the whole string is sent on and the handler reports failure.
                            if(!TextUtils.isEmpty(result)){
                                temp = result.split(";");
                                if(temp!=null&&temp.length>0){
                                    for(int i=0;i<temp.length;i++){
                                        String status="resultStatus={";
                                        String ss=temp[i];
                                        if(ss.indexOf("resultStatus")!=-1){
                                            String str=ss.replace(status,"");
                                            ss=str.replace("}","");
                                            result=ss;
                                            break;
                                        }
                                    }
                                }
                            }else{
                                result="500";
                            }
                            msg.obj=result;
                            // Hands the status to mHandler, which shows the toast on the main
                            // thread.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * 是否是会员，如果是会员需要到期时间
     */
    private void getIsVip() {
        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(maps.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/xiangji_mojian/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isVip(maps), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean response) {
                if (response != null) {
                    // The three values are cached first, then the labels are set from the cache
                    // using the same rule as onCreate.
                    SharePManager.setCachedVip(response.getIs_member());
                    SharePManager.setCACHED_VIP_END(response.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(response.getMember_type());
                    if (SharePManager.getCachedVip() == 1) {
                        tvDate.setText(SharePManager.getCACHED_VIP_END() + "到期");
                        tvShow.setText("您已是会员可享受以下权益");
                    } else {
                        tvDate.setText("未开通会员");
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }

    /**
     * 设置数据
     */
    private void setData(final List<PayBean> data){
        // Later recommended plans overwrite earlier ones, so the last plan with flag 1 wins.
        for(int i=0;i<data.size();i++){
            if(data.get(i).getIs_tuijian()==1){
                defPosition=i;
            }
        }
        final PayGuiGeAdapter adapter = new PayGuiGeAdapter(activity, data);
        adapter.setSelect(defPosition);
        guiGeGridView.setAdapter(adapter);
        // The preselected plan and its prices are shown at once, so the pay button works without a
        // tap on the grid.
        chooseBean=data.get(defPosition);
        originalPriceTv.setVisibility(View.VISIBLE);
        originalPriceTv.setColor("#917C56");
        originalPriceTv.setText("原价:"+chooseBean.getOriginal_money());
        payMoneyTv.setText(chooseBean.getZhekou_money());
        //条目点击事件
        guiGeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged redraws the grid so the highlight moves to the tapped plan.
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
                chooseBean=data.get(position);
                originalPriceTv.setVisibility(View.VISIBLE);
                originalPriceTv.setColor("#917C56");
                originalPriceTv.setText("原价:"+chooseBean.getOriginal_money());
                payMoneyTv.setText(data.get(position).getZhekou_money());

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the stored payment result to "error" so an old result does not show on the next
        // visit.
        CacheShare.putValue(activity, "paymojian", "payresmj", "error");
        AppUtil.setStatusBarColor(activity,R.color.white);
        setContentView(R.layout.view_null);
    }

}
