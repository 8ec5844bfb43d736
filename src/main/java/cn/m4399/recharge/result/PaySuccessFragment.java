/*
 * Shows the payment success screen: it inflates the layout, sets up the navigation bar and
 * requests the coupon offer for the order mark, which CouponInfoListener then writes into the
 * views. The right nav button opens help over the screen and the left one closes it.
 */
package cn.m4399.recharge.result;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.HelpFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

public class PaySuccessFragment extends BaseFragment {
    /**
     * Argument key for the order mark sent to the coupon endpoint; a missing value falls back to
     * an empty string.
     */
    public static String ARG_MARK = "pay_success_mark";
    private String mark;

    /**
     * Empty or null text leaves the view untouched, so its visibility stays as inflated.
     */
    final void setTextIfNotEmpty(String viewName, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView view = (TextView) findView(viewName);
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private void bindViews() {
        navBar = (RechargeNavBarView) findView("m4399_ope_id_nav");
        navBar.setLeftText(getResString("m4399_ope_usercenter_back_to_game"));
        navBar.setRightText(getResString("m4399_rec_help_title"));
        navBar.showRightButton(true);

        navBar.setOnClickListener(new RechargeNavBarView.NavClickListener() {
            @Override
            public void onRightClick() {
                Fragment fragment = new HelpFragment();
                FragmentManager fragmentManager = PaySuccessFragment.this.getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The help screen is added on top rather than replacing this one and goes on the
                // back stack, so back returns here. commitAllowingStateLoss avoids an exception if
                // state was already saved.
                transaction.add(ResourceUtils.getId("frag_content"), fragment);
                transaction.addToBackStack(HelpFragment.class.getName());
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onLeftClick() {
                PaySuccessFragment.this.close();
            }
        });
    }

    @Override
    protected void initArguments() {
        Bundle args = getArguments();
        mark = args.getString(ARG_MARK, "");
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(
                ResourceUtils.getLayout("m4399_ope_fragment_pay_success"), container, false);
        // Runs after rootView is assigned, since bindViews and the coupon callback look views up
        // by name.
        loadCoupon();
        return rootView;
    }

    protected void loadCoupon() {
        bindViews();

        CouponApi.fetchCouponInfo(getContext(), mark, new CouponInfoListener(this));
    }
}
