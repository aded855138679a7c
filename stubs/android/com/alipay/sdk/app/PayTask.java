// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): no network, every payment ends unpaid (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's "resultStatus={..};memo={..};result={..}" form with status 6001, a payment
     * the user cancelled: nothing is ever paid.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
