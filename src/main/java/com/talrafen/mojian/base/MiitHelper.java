/*
 * Starts the device identifier SDK through MdidSdkHelper.InitSdk with itself as the listener. It
 * records in MyApp whether OAID is supported and passes the OAID to the AppIdsUpdater given to the
 * constructor. getDeviceIds handles the return code from starting the SDK, while OnSupport
 * receives the identifiers through the IIdentifierListener callback.
 */
package com.talrafen.mojian.base;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;
    public MiitHelper(AppIdsUpdater callback){
        _listener = callback;
    }

    /**
     * 获取设备的Ids信息。
     * @param cxt
     */
    public void getDeviceIds(Context cxt) {
        long timeStart = System.currentTimeMillis();
        int nres = CallFromReflect(cxt);
        long timeGetIds = System.currentTimeMillis();

        // SDK 初始化失败的各类错误码
        if (nres == 1008612) {
            MyApp.setIsSupportOaid(false);
        }
        else if (nres == 1008613) {
            MyApp.setIsSupportOaid(false);
        }
        else if (nres == 1008611) {
            MyApp.setIsSupportOaid(false);
        }
        else if (nres == 1008614) {
            MyApp.setIsSupportOaid(false);
        }
        else if (nres == 1008615) {
            MyApp.setIsSupportOaid(false);
        }
    }

    /**
     * 反射调用，Background需要去调用Msa的接口。
     * @param cxt
     * @return
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 直接调用，Background需要去调用Msa的接口。
     * @param cxt
     * @return
     */
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier there is nothing to read, so the support flag and the listener are both
        // left unchanged.
        if (_supplier == null) {
            return;
        }
        MyApp.setIsSupportOaid(isSupport);
        String oaid = _supplier.getOAID();
        _supplier.isSupported();
        // A null callback passed to the constructor is allowed; in that case only the support flag
        // is updated.
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    /**
     * Receives the OAID string that OnSupport reads from the supplier.
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }


}
