/*
 * Creates the full-screen card payment page by copying the arguments built by
 * NormalPayWebDialog.newInstance(true, url, 0).
 */
package cn.m4399.recharge.control.payimpl.webpay;

/**
 * 充值卡支付页（全屏）。
 */
public class CardPayWebDialog extends NormalPayWebDialog {
    public static CardPayWebDialog newInstance(String url) {
        CardPayWebDialog dialog = new CardPayWebDialog();
        dialog.setArguments(NormalPayWebDialog.newInstance(true, url, 0).getArguments());
        return dialog;
    }
}
