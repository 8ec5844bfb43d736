package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.WebPayListener;

/**
 * 微信 H5 支付页：weixin:// 交给微信，玩家回来后通知离开（去查询结果）。
 */
public class GlassPayWebDialog extends NormalPayWebDialog {
    private WebPayListener payListener;
    private boolean handedOver;

    /**
     * Built with the same NormalPayWebDialog arguments as the base dialog, except for the first
     * flag, which is false here.
     */
    public static GlassPayWebDialog newInstance(String url) {
        GlassPayWebDialog dialog = new GlassPayWebDialog();
        dialog.setArguments(NormalPayWebDialog.newInstance(false, url, 0).getArguments());
        return dialog;
    }

    @Override
    public void setListener(WebPayListener l) {
        super.setListener(l);
        // A copy is kept here because onResume needs it after handing over. It must be set before
        // the player returns from the outside app.
        payListener = l;
    }

    @Override
    protected boolean openOutside(String url) {
        if (url == null || !url.startsWith("weixin://")) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Set after starting the outside activity, so the resume after coming back ends this
        // dialog.
        handedOver = true;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handedOver) {
            // The flag is cleared first, so a later resume does not call onLeave again. Allowing
            // state loss lets the dismiss go through even if state has already been saved.
            handedOver = false;
            dismissAllowingStateLoss();
            payListener.onLeave();
        }
    }
}
