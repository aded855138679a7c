package com.talrafen.mojian.utils.network;

/**
 * The same manager under the other name, with a base URL of its own.
 */
public class RetrofitManager extends RetrofitManagers {
    private static RetrofitManager instance;

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }
}
