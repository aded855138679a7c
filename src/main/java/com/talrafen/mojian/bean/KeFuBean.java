/*
 * Holds contact settings: three int switches and three contact strings. The qq and phone getters
 * replace a null or empty value with a fixed number string and keep it in the field; gongzhonghao
 * becomes "" the same way.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class KeFuBean {
    /**
     * The three int fields read 0 when never set.
     */
    private int is_show_gzh;//是否识别客服微信
    private int is_show_qq;//是否识别QQ
    private int is_show_phone;//是否显示客服电话

    private String gongzhonghao;
    private String qq;
    private String phone;

    public int getIs_show_phone() {
        return is_show_phone;
    }

    public void setIs_show_phone(int is_show_phone) {
        this.is_show_phone = is_show_phone;
    }

    public int getIs_show_qq() {
        return is_show_qq;
    }

    public void setIs_show_qq(int is_show_qq) {
        this.is_show_qq = is_show_qq;
    }

    public int getIs_show_gzh() {
        return is_show_gzh;
    }

    public void setIs_show_gzh(int is_show_gzh) {
        this.is_show_gzh = is_show_gzh;
    }

    public String getQq() {
        // Once the default is stored it stays, so only setQq can change the value again.
        if(TextUtils.isEmpty(qq)){
            qq="10000000";
        }
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        if(TextUtils.isEmpty(phone)){
            phone="4000000000";
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGongzhonghao() {
        if(TextUtils.isEmpty(gongzhonghao)){
            gongzhonghao="";
        }
        return gongzhonghao;
    }

    public void setGongzhonghao(String gongzhonghao) {
        this.gongzhonghao = gongzhonghao;
    }
}
