/*
 * Default BalanceCallback behind InquiryBar.fetchBalance(uid, token, gameUnion). It drops results
 * once the bar's activity is finishing, shows the balance on success, and on failure installs a
 * refresh entry whose retry repeats the request with the stored uid, token and gameUnion.
 */
package cn.m4399.recharge.ui.widget;

class BalanceResultHandler implements InquiryBar.BalanceCallback {
    final InquiryBar bar;
    final String uid;
    final String token;
    final String gameUnion;

    BalanceResultHandler(InquiryBar bar, String uid, String token, String gameUnion) {
        this.bar = bar;
        this.uid = uid;
        this.token = token;
        this.gameUnion = gameUnion;
    }

    @Override
    public void onResult(boolean succeed, String message, String balance) {
        // 余额数据回来了，但是页面已经不存在了，就不显示啦
        if (bar.isActivityFinished()) {
            return;
        }

        // 请求成功了，就显示成功的数据
        if (succeed) {
            // Removes every ".00", e.g. "12.00" becomes "12".
            bar.setYoubiBalance(balance.replace(".00", ""));
        } else {
            // 请求失败了，显示重试框
            bar.setRefreshText(new RefreshRetryAction(this));
        }
    }
}
