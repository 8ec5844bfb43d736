/*
 * Fills the pay-success screen with the coupon offer once it arrives, and wires the claim button
 * to a CouponClickListener.
 */
package cn.m4399.recharge.result;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

class CouponInfoListener implements CouponApi.CouponInfoCallback {
    final PaySuccessFragment fragment;

    CouponInfoListener(PaySuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCouponInfo(CouponInfo info) {
        fragment.setTextIfNotEmpty("m4399_ope_id_tv_tip", info.tips);
        fragment.setTextIfNotEmpty("m4399_ope_id_tv_quota", info.quota);
        // The condition and period lines are formatted text, so they are shown even when the
        // server sent empty values.
        fragment.setTextIfNotEmpty("m4399_ope_id_tv_condition",
                String.format(BaseFragment.getResString("m4399_ope_message_pay_success_condition"), info.minRecharge));
        fragment.setTextIfNotEmpty("m4399_ope_id_tv_period",
                String.format(BaseFragment.getResString("m4399_ope_message_pay_success_period"), info.expireTime));
        // The whole coupon block is hidden when there is no quota, for example when the result was
        // empty.
        fragment.findView("m4399_ope_id_fl_coupon").setVisibility(
                TextUtils.isEmpty(info.quota) ? View.GONE : View.VISIBLE);

        Button button = (Button) fragment.findView("m4399_ope_id_btn_get_coupon");
        // The click listener is attached even when the button is hidden for types other than 1.
        button.setVisibility(info.type == 1 ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new CouponClickListener(this, button, info));
    }
}
