// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), the billing call: no Alipay here, so pay()
// answers unpaid, in Alipay's result format "resultStatus={6001};memo={...};result={}" (6001 = the user
// left the payment). A test may set the result of the next pay() with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID_STATUS = "6001";

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo is ignored and nothing is shown, where Alipay's pay sends the order and waits for
     * the user.
     */
    public synchronized String pay(String orderInfo) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : UNPAID_STATUS;
            nextResultStatus = null;
        }
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    /**
     * Stand-in only, for tests: the resultStatus the next pay() answers (e.g. "9000" for paid); it is
     * used once, after which pay() answers unpaid again.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
