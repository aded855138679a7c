/*
 * Holds the order number and nonce string from the server's prepay reply, exposed only through
 * getters.
 */
package com.talrafen.mojian.wxpay;

/**
 * 服务端下单返回的预支付信息
 */
public class PrepayIdInfo {

    private String orderNo;
    private String nonce_str;

    public String getOrderNo() {
        return orderNo;
    }

    public String getNonce_str() {
        return nonce_str;
    }
}
