/*
 * Callback for a payment request's outcome: completion, an order to keep, or an error status. The
 * adapter implements all three as no-ops, so callers override only what they need.
 */
package cn.m4399.operate;

import cn.m4399.recharge.model.HistoryOrder;

public interface PayCallback {

    void onComplete();

    void onOrder(HistoryOrder bakOrder);

    void onError(int statusCode);

    public static class PayCallbackAdapter implements PayCallback {
        @Override
        public void onComplete() {

        }

        @Override
        public void onOrder(HistoryOrder bakOrder) {

        }

        @Override
        public void onError(int statusCode) {

        }
    }
}
