package com.talrafen.mojian.bean;

import java.io.Serializable;

/**
 * One ID photo the server made; the list travels to ZhengjResultActivity in an Intent.
 */
public class ZhengJBean implements Serializable {
    private String img_url;

    public String getImg_url() {
        return img_url;
    }
}
