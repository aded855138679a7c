/*
 * Saves any object as JSON in the "userinfo" preferences file, under its class's simple name.
 */
package com.talrafen.mojian.utils.baseutils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

/**
 * 以 JSON 保存对象，键为对象的类名
 */
public class UserInfoSp {

    public static void putObject(Context context, Object object) {
        // A UserBean is stored under "UserBean". Two classes with the same simple name overwrite
        // each other.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString(object.getClass().getSimpleName(), JSON.toJSONString(object)).apply();
    }
}
