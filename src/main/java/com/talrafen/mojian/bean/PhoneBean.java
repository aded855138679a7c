/*
 * Carries device details (IP, OS, model, vendor and CPU), all as strings. Every getter maps null
 * or empty to "" without writing it back, so reads are never null while the fields themselves stay
 * null.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class PhoneBean {

    private String phone_ip;
    private String phone_os;
    private String phone_model;
    private String phone_vendor;
    private String phone_cpu;

    public String getPhone_ip() {
        // Example: with phone_ip unset, getPhone_ip returns "" and the field itself remains null.
        return TextUtils.isEmpty(phone_ip)?"":phone_ip;
    }

    public void setPhone_ip(String phone_ip) {
        this.phone_ip = phone_ip;
    }

    public String getPhone_os() {
        return TextUtils.isEmpty(phone_os)?"":phone_os;
    }

    public void setPhone_os(String phone_os) {
        this.phone_os = phone_os;
    }

    public String getPhone_model() {
        return TextUtils.isEmpty(phone_model)?"":phone_model;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public String getPhone_vendor() {
        return TextUtils.isEmpty(phone_vendor)?"":phone_vendor;
    }

    public void setPhone_vendor(String phone_vendor) {
        this.phone_vendor = phone_vendor;
    }

    public String getPhone_cpu() {
        return TextUtils.isEmpty(phone_cpu)?"":phone_cpu;
    }

    public void setPhone_cpu(String phone_cpu) {
        this.phone_cpu = phone_cpu;
    }
}
