/*
 * Holds an update message and a download address; both getters fill in a fixed default when the
 * value is blank and store it.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class UpdateBean {

    private String msg;
    private String download_url;

    public String getDownload_url() {
        if(TextUtils.isEmpty(download_url)){
            // A blank address is replaced by a built-in download address, which is kept in the
            // field for later reads.
            download_url="https://downloads.example/app-latest.apk";
        }
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getMsg() {
        if(TextUtils.isEmpty(msg)){
            msg = "";
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
