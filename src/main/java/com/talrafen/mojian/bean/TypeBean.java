/*
 * Describes one type entry, with a value, a name and a URL string plus two boxed image values. The
 * string getters return "" in place of null or empty without storing it; the Integer getters
 * return null when unset.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class TypeBean {
    private String type_value;//本地标识
    private String type_name;//不要更改
    private String type_url;//不要更改

    /**
     * Both image fields are boxed and may be null, so using them where an int is expected unboxes
     * them and throws NullPointerException when they are unset.
     */
    private Integer type_imagen;

    private Integer type_images;

    public Integer getType_images() {
        return type_images;
    }

    public void setType_images(Integer type_images) {
        this.type_images = type_images;
    }

    public Integer getType_imagen() {
        return type_imagen;
    }

    public void setType_imagen(Integer type_imagen) {
        this.type_imagen = type_imagen;
    }

    public String getType_value() {
        return TextUtils.isEmpty(type_value)?"":type_value;
    }

    public void setType_value(String type_value) {
        this.type_value = type_value;
    }

    public String getType_url() {
        return TextUtils.isEmpty(type_url)?"":type_url;
    }

    public void setType_url(String type_url) {
        this.type_url = type_url;
    }

    public String getType_name() {
        return TextUtils.isEmpty(type_name)?"":type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
