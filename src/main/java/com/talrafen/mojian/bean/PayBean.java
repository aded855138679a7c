/*
 * Describes one payment option: a name, a description, original and discounted amounts as strings,
 * a day count, a recommended flag and a list of hint texts. Each of the four string getters turns
 * a null or empty value into "0" and stores it, so they never return null. The list getter can
 * return null.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

import java.util.List;

public class PayBean {

    private String guige_name;
    private String desc;
    private String original_money;
    private String zhekou_money;
    /**
     * days and is_tuijian read 0 when never set.
     */
    private int days;
    private int is_tuijian;
    private List<String> tishiList;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getIs_tuijian() {
        return is_tuijian;
    }

    public void setIs_tuijian(int is_tuijian) {
        this.is_tuijian = is_tuijian;
    }

    public List<String> getTishiList() {
        // There is no empty-list fallback here, unlike the string getters, so this returns null
        // when no list was set.
        return tishiList;
    }

    public void setTishiList(List<String> tishiList) {
        this.tishiList = tishiList;
    }

    public String getOriginal_money() {
        // Example: if the amount was never set, the first call stores and returns "0", and every
        // later call does the same until the setter runs.
        if(TextUtils.isEmpty(original_money)){
            original_money="0";
        }
        return original_money;
    }

    public void setOriginal_money(String original_money) {
        this.original_money = original_money;
    }

    public String getZhekou_money() {
        if(TextUtils.isEmpty(zhekou_money)){
            zhekou_money="0";
        }
        return zhekou_money;
    }

    public void setZhekou_money(String zhekou_money) {
        this.zhekou_money = zhekou_money;
    }

    public String getDesc() {
        if(TextUtils.isEmpty(desc)){
            desc="0";
        }
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGuige_name() {
        if(TextUtils.isEmpty(guige_name)){
            guige_name="0";
        }
        return guige_name;
    }

    public void setGuige_name(String guige_name) {
        this.guige_name = guige_name;
    }
}
