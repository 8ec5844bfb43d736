/* Stand-in for the HPay SMS carrier-billing SDK (a billing service that can't be had here): a pay result (1 paid, 2 failed, 3 cancelled). */
package com.arcsoft.hpay100;

public class HPaySdkResult {
    private final int payStatus;
    private final String failedMsg;
    private final boolean query;

    public HPaySdkResult(int payStatus, String failedMsg, boolean query) {
        this.payStatus = payStatus;
        this.failedMsg = failedMsg;
        this.query = query;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public boolean getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return "HPaySdkResult[" + payStatus + ", " + failedMsg + ", " + query + "]";
    }
}
