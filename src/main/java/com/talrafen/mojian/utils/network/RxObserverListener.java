package com.talrafen.mojian.utils.network;

import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;

/**
 * Gets a request's outcome on the main thread: onSuccess with the data of a "1001" reply, onStatus
 * for any other reply, onError when the request or its reading fails.
 */
public abstract class RxObserverListener<T> {

    public abstract void onSuccess(T result);

    public abstract void onStatus(ErrorBean errorBean);

    public void onError(Throwable e) {
        LogUtil.log("请求失败" + e);
        ToastHelper.showCenterToast("网络连接失败，请稍后重试");
    }
}
