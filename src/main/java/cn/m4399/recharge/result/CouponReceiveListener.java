/*
 * Reports the claim result as a toast. Failure re-enables the button for another try, while
 * success relabels it and leaves it disabled so the coupon is not claimed twice.
 */
package cn.m4399.recharge.result;

import android.view.View;

import cn.m4399.operate.ToastUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

class CouponReceiveListener implements CouponApi.CouponReceiveCallback {
    final CouponClickListener clickListener;
    final View view;

    CouponReceiveListener(CouponClickListener l, View view) {
        this.clickListener = l;
        this.view = view;
    }

    @Override
    public void onReceiveFailed(String reason) {
        ToastUtils.show(view.getContext(), reason);
        clickListener.button.setEnabled(true);
    }

    @Override
    public void onReceiveSuccess(String success) {
        clickListener.button.setText(BaseFragment.getResString("m4399_ope_action_pay_success_get_coupon_success"));
        ToastUtils.show(view.getContext(), success);
    }
}
