/*
 * Describes one banner. The getters for type, title and picture replace blank values, while uuid
 * and content_url are returned as set and may be null.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class BannerBean {

    private String litpic;
    private String banner_type;
    private String title;
    private String uuid;
    private String content_url;

    public String getBanner_type() {
        // A null or empty type is written back as "0", so later reads and any serialisation of
        // this object see "0".
        if(TextUtils.isEmpty(banner_type)){
            banner_type="0";
        }
        return banner_type;
    }

    public void setBanner_type(String banner_type) {
        this.banner_type = banner_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        // A blank title is likewise stored as the fixed default title and kept for later reads.
        if(TextUtils.isEmpty(title)){
            title="通知";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLitpic() {
        return TextUtils.isEmpty(litpic)?"":litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }
}
