/*
 * RefreshListener that reruns the balance fetch on the handler's bar with the stored uid, token
 * and gameUnion, so each new failure offers another retry.
 */
package cn.m4399.recharge.ui.widget;

class RefreshRetryAction implements InquiryBar.RefreshListener {
    final BalanceResultHandler handler;

    public RefreshRetryAction(BalanceResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRefresh() {
        // cycling call again
        handler.bar.fetchBalance(handler.uid, handler.token, handler.gameUnion);
    }
}
