/*
 * Builds a WeChat PayReq from the given prepay id and nonce, plus the app id and merchant id saved
 * in SharePManager. It signs the request with sign and sends it through the SDK. If WeChat is not
 * installed, it shows a toast and sends nothing.
 */
package com.talrafen.mojian.wxpay;

import cn.hutool.crypto.SecureUtil;

import com.talrafen.mojian.base.MyApp;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付：用已保存的 appid、商户号和密钥签名后把预支付单交给微信
 */
public class WXPayUtils {

    public void Pay(String prepayId, String nonceStr) {
        String appId = SharePManager.getWX_APP_ID();
        // registerApp runs before the install check and sendReq. The same saved app id serves both
        // the API and the request.
        IWXAPI api = WXAPIFactory.createWXAPI(MyApp.getContext(), appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            ToastHelper.showCenterToast("您的设备未安装微信客户端");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = SharePManager.getWX_SHANGHU_ID();
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        // The timestamp is in whole seconds: 1700000000123 ms becomes "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // sign reads the fields already set on req, so it must run after all of them are assigned.
        req.sign = sign(req);
        api.sendReq(req);
    }

    /**
     * 参数按名排序拼成 k=v&...，末尾加 key=密钥，取 MD5 大写
     */
    private String sign(PayReq req) {
        // TreeMap iterates keys in name order: appid, noncestr, package, partnerid, prepayid,
        // timestamp.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each pair ends with '&', so the key part follows directly, as in
            // "…&timestamp=1700000000&key=…".
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(SharePManager.getWX_ZHIFU_KEY());
        return SecureUtil.md5(sb.toString()).toUpperCase();
    }
}
