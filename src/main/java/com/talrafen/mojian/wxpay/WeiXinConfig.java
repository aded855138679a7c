/*
 * Holds the merchant id, signing key and config id from the server's WeChat pay settings, exposed
 * only through getters.
 */
package com.talrafen.mojian.wxpay;

/**
 * 服务端返回的微信支付配置：商户号、签名密钥和配置编号
 */
public class WeiXinConfig {

    private String mchid;
    private String key;
    private String id_sys_wx_config;

    public String getMchid() {
        return mchid;
    }

    public String getKey() {
        return key;
    }

    public String getId_sys_wx_config() {
        return id_sys_wx_config;
    }
}
