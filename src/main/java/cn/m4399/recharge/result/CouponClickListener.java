/*
 * Disables the claim button on click so that only one request is in flight, then asks the server
 * to claim the coupon; CouponReceiveListener re-enables the button only on failure.
 */
package cn.m4399.recharge.result;

import android.view.View;
import android.widget.Button;

class CouponClickListener implements View.OnClickListener {
    final Button button;
    final CouponInfo info;

    CouponClickListener(CouponInfoListener listener, Button button, CouponInfo info) {
        this.button = button;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        button.setEnabled(false);
        CouponApi.receiveCoupon(v.getContext(), info.id, new CouponReceiveListener(this, v));
    }
}
