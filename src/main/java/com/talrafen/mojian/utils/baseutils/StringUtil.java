package com.talrafen.mojian.utils.baseutils;

public class StringUtil {

    /**
     * Null becomes "", so callers can go on with string methods.
     */
    public static String toVoidNull(String text) {
        return text == null ? "" : text;
    }
}
