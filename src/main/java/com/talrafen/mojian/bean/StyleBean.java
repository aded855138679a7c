/*
 * A Serializable record of an image path, an attribute string and a tool type number. The two
 * string getters return "" for null or empty values without storing it, and tool_type reads 0 when
 * unset.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class StyleBean implements Serializable {

    //不要修改
    private String img_path;//路径
    private String attribute_01;//水印affect
    private int tool_type;

    public int getTool_type() {
        return tool_type;
    }

    public void setTool_type(int tool_type) {
        this.tool_type = tool_type;
    }

    public String getImg_path() {
        return TextUtils.isEmpty(img_path)?"":img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getAttribute_01() {
        return TextUtils.isEmpty(attribute_01)?"":attribute_01;
    }

    public void setAttribute_01(String attribute_01) {
        this.attribute_01 = attribute_01;
    }
}
