/*
 * Shows a non-success pay result that onCreate reads from the "pay_result" argument. Its tips,
 * subtitle and hint fill the result layout, and the nav bar's left button closes the whole hosting
 * activity.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

/**
 * 未成功（失败、处理中、取消）的充值结果页。
 */
public class PayResultFragment extends BaseFragment {
    private PayResult result;

    @Override
    protected void initArguments() {
        // Callers must pass a PayResult under "pay_result"; onCreateView dereferences result
        // without a null check.
        result = getArguments().getParcelable("pay_result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId("m4399_rec_fragment_pay_result"), container, false);
        ((TextView) findView("result_tips")).setText(result.getTips());
        ((TextView) findView("result_order")).setText(result.getSubtitle());
        ((TextView) findView("result_hint")).setText(result.getHint());
        navBar = (RechargeNavBarView) findView("nav");
        navBar.setLeftText(getString("m4399_ope_usercenter_back_to_game"));
        navBar.setOnClickListener(new RechargeNavBarView.NavClickListener() {
            @Override
            public void onLeftClick() {
                // Finishes the activity, if one is attached, rather than going back to the input
                // page.
                close();
            }

            @Override
            public void onRightClick() {
            }
        });
        return rootView;
    }
}
