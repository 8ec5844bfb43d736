package cn.m4399.recharge.control.payimpl.webpay;

/**
 * 充值卡支付页（全屏）。
 */
public class CardlPayWebDialog extends NormalPayWebDialog {
    public static CardlPayWebDialog newInstance(String url) {
        CardlPayWebDialog dialog = new CardlPayWebDialog();
        dialog.setArguments(NormalPayWebDialog.newInstance(true, url, 0).getArguments());
        return dialog;
    }
}
