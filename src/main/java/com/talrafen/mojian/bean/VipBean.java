/*
 * Holds membership state: a start time and an end time as strings, plus two int values. The time
 * getters turn null or empty into "" and store it, and the ints read 0 when never set.
 */
package com.talrafen.mojian.bean;

import android.text.TextUtils;

public class VipBean {
    private String time_from;
    private String time_to;
    private int is_member;
    private int member_type;

    public int getMember_type() {
        return member_type;
    }

    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }

    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public String getTime_from() {
        // Writing "" back means the field is non-null after its first read.
        if(TextUtils.isEmpty(time_from)){
            time_from="";
        }
        return time_from;
    }

    public void setTime_from(String time_from) {
        this.time_from = time_from;
    }

    public String getTime_to() {
        if(TextUtils.isEmpty(time_to)){
            time_to="";
        }
        return time_to;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }
}
