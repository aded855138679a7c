/*
 * Holds a list of banners plus two text fields, and returns empty values instead of null.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerAllBean implements Serializable {

    private List<BannerBean> banner_list;
    private String changjianwenti;
    private String wangfashuoming;

    public List<BannerBean> getBanner_list() {
        // A missing list yields a new empty list on each call that is not stored, so items added
        // to it never reach the bean.
        return banner_list==null?new ArrayList<>():banner_list;
    }

    public void setBanner_list(List<BannerBean> banner_list) {
        this.banner_list = banner_list;
    }

    public String getChangjianwenti() {
        // Null or empty text reads as "" without changing the field; getWangfashuoming works the
        // same way.
        return TextUtils.isEmpty(changjianwenti)?"":changjianwenti;
    }

    public void setChangjianwenti(String changjianwenti) {
        this.changjianwenti = changjianwenti;
    }

    public String getWangfashuoming() {
        return TextUtils.isEmpty(wangfashuoming)?"":wangfashuoming;
    }

    public void setWangfashuoming(String wangfashuoming) {
        this.wangfashuoming = wangfashuoming;
    }
}
