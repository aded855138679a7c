/*
 * Holds the four fields of a payment order: user id, order id, item and amount, all as strings.
 * Each getter returns "" for null or empty without changing the field, so an unset order reads as
 * four empty strings.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class WxPayBean {

    private String userid;
    private String orderid;
    private String item;
    private String amount;

    public String getUserid() {
        return TextUtils.isEmpty(userid)?"":userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrderid() {
        return TextUtils.isEmpty(orderid)?"":orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getItem() {
        return TextUtils.isEmpty(item)?"":item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getAmount() {
        return TextUtils.isEmpty(amount)?"":amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
