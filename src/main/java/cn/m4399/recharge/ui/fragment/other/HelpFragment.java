/*
 * Shows the help title and hotline by reusing the pay-result layout, filling its tips and hint
 * fields. Its nav bar's left button pops the fragment back stack.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

/**
 * 充值帮助：客服热线。
 */
public class HelpFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId("m4399_rec_fragment_pay_result"), container, false);
        // A clickable root consumes touches, so taps on empty areas don't pass through to the page
        // beneath it.
        rootView.setClickable(true);
        ((TextView) findView("result_tips")).setText(getString("m4399_rec_help_title"));
        ((TextView) findView("result_hint")).setText(getString("m4399_rec_hotline_4399"));
        navBar = (RechargeNavBarView) findView("nav");
        navBar.setLeftText(getString("m4399_rec_cancel"));
        navBar.setOnClickListener(new RechargeNavBarView.NavClickListener() {
            @Override
            public void onLeftClick() {
                // Returns to the previous page instead of finishing the activity as close() would.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightClick() {
            }
        });
        return rootView;
    }
}
