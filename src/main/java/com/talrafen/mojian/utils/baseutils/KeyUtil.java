/*
 * Builds a query-style string from a parameter map in a fixed key order, so the same map always
 * gives the same text.
 */
package com.talrafen.mojian.utils.baseutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class KeyUtil {

    /**
     * Joins the entries sorted by key as k=v&k=v; values URL-encoded (UTF-8) and keys lower-cased
     * when asked. A null value counts as "".
     */
    public static String formatUrlMap(Map<String, String> paraMap, boolean urlEncode, boolean keyToLower) {
        StringBuilder buff = new StringBuilder();
        // TreeMap sorts keys case-sensitively, with uppercase before lowercase, and this happens
        // before lower-casing. So {"a":"1","B":"2"} with keyToLower gives "b=2&a=1". A null key
        // throws NullPointerException.
        for (Map.Entry<String, String> item : new TreeMap<>(paraMap).entrySet()) {
            String key = keyToLower ? item.getKey().toLowerCase() : item.getKey();
            String value = item.getValue() == null ? "" : item.getValue();
            if (urlEncode) {
                try {
                    // This is form encoding: "a b&c" becomes "a+b%26c".
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform supports UTF-8, so this branch is not expected to run.
                    throw new IllegalStateException(e);
                }
            }
            // The separator goes only between entries, so an empty map gives "".
            if (buff.length() > 0) {
                buff.append("&");
            }
            buff.append(key).append("=").append(value);
        }
        return buff.toString();
    }
}
