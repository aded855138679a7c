package com.talrafen.mojian.bean;

/**
 * The user the server returns after login; uuid is the id later requests send as id_user.
 */
public class UserBean {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
