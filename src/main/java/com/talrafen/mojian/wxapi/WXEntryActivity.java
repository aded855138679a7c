/*
 * Receives WeChat's answer to a login request. handleIntent hands the message to onReq or onResp.
 * A successful auth response sends its code through two blocking HTTP GETs on a background thread.
 * The nickname, avatar, openid and unionid from the second reply are then saved as one JSON string
 * through SharePManager.setCACHED_WX_INFO. The screen closes when the intent is not handled, on a
 * request, on a non-auth or failed response, and after the network work ends whether or not it
 * succeeded.
 */
package com.talrafen.mojian.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录授权的回调：用授权 code 换取用户资料，存入 CACHED_WX_INFO 后关闭，
 * LoginActivity 回到前台时再用它登录
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Set in onCreate and reused by onNewIntent, which relies on it already existing.
     */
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
        // setIntent keeps getIntent() pointing at the newest message when this activity instance
        // is reused.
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
        // The type is checked before the cast. Only an auth response with ERR_OK carries a usable
        // code; a denial, cancel or other command just closes.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getUserInfo(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    /**
     * 先用 code 换 access_token 和 openid，再取用户资料；网络请求在子线程，结束后关闭页面
     */
    private void getUserInfo(final String code) {
        final String appId = getString(R.string.wx_id);
        final String secret = getString(R.string.wx_secret);
        // The HTTP calls block, so they run on their own thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The second request needs access_token and openid from the first reply.
                    // getString throws if either is absent, which skips everything up to the
                    // catch.
                    JSONObject token = new JSONObject(get("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + appId + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code"));
                    JSONObject user = new JSONObject(get("https://api.weixin.qq.com/sns/userinfo?access_token="
                            + token.getString("access_token") + "&openid=" + token.getString("openid")));
                    // getString throws if any of the four fields is missing, including unionid,
                    // and then nothing is cached.
                    JSONObject info = new JSONObject();
                    info.put("nickname", user.getString("nickname"));
                    info.put("headimgurl", user.getString("headimgurl"));
                    info.put("openid", user.getString("openid"));
                    info.put("unionid", user.getString("unionid"));
                    SharePManager.setCACHED_WX_INFO(info.toString());
                } catch (Exception e) {
                    // On any failure the cached info is left as it was, and the screen still
                    // closes below.
                    LogUtil.log("微信授权失败" + e.getMessage());
                }
                // finish is posted to the UI thread after the try, so success and failure both
                // close the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    private String get(String url) throws IOException {
        // serverUrl replaces the scheme and host with the mojian.server system property when that
        // is set, as NetworkTest shows, which lets tests answer these calls.
        Request request = new Request.Builder().url(RetrofitManagers.serverUrl(url)).build();
        // try-with-resources closes the response. A new OkHttpClient is built for each call, and
        // the body is read as text whatever the HTTP status.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
