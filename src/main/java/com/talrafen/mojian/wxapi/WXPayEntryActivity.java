/*
 * Receives WeChat's payment result, turns its error code into a word and stores it under payresmj
 * in the paymojian store through CacheShare, then closes. Requests, non-payment responses and
 * unhandled intents close without writing anything.
 */
package com.talrafen.mojian.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.utils.baseutils.CacheShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的回调：把结果写到 "paymojian"/"payresmj"，VipActivity 回到前台时读取
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_id), true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are recorded; any other response leaves the stored result untouched.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result;
            // Any code other than ERR_OK and ERR_USER_CANCEL, for example ERR_COMM, ends up as
            // fail.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = "succesful";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = "cancle";
            } else {
                result = "fail";
            }
            // LoginVipTest checks these exact strings, cancle and fail, as they are spelled here.
            CacheShare.putValue(this, "paymojian", "payresmj", result);
        }
        finish();
    }
}
