/*
 * Checkout home page built around the shared Order. initData keeps the payment icons whose amount
 * range covers the order amount and sorts them by rank. The view shows the amount, the balance
 * bar, a coupon label and a grid of those icons. Coupons are loaded in the background; the label
 * is refreshed when they arrive and after the coupon picker returns. Tapping an enabled icon
 * stores it on the order and gives a copy of the order to the payer that RechargeConfigLoader
 * creates for that icon.
 */
package cn.m4399.recharge.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.m4399.operate.TaskResultCallback;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.PayNavigator;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.ExpandableGridView;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 收银台首页：金额、柚币余额、代金券、可用渠道。点渠道即由注册表创建支付器下单。
 */
public class CashierFragment extends BaseFragment {
    /**
     * Sent as fragment_type to CommonActivity to open the coupon picker.
     */
    static final int COUPON_SELECT = 10;
    /**
     * The icons shown in the grid, in the same order as grid positions, so a click position maps
     * straight to an entry.
     */
    private final List<PayIco> icons = new ArrayList<>();
    private Order order;
    private TextView couponView;

    @Override
    protected void initData() {
        order = Order.getInstance();
        final int amount = order.getAmountInt();
        for (PayIco ico : RechargeConfigLoader.getIcons()) {
            // Icons whose amount range does not cover the order amount are left out completely,
            // not greyed.
            if (ico.isAmountWithinRange(amount)) {
                icons.add(ico);
            }
        }
        Collections.sort(icons, new Comparator<PayIco>() {
            @Override
            public int compare(PayIco a, PayIco b) {
                // Ascending rank, so lower ranks come first in the grid.
                return a.rank - b.rank;
            }
        });
    }

    private boolean isClickable(PayIco ico) {
        // A channel can be tapped if it is enabled and either accepts this amount or the settings
        // allow amounts above the channel's limit.
        return ico.enabled && (ico.isAmountAllowed(order.getAmountInt()) || RechargeSettings.getInstance().isSupportExcess());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId("m4399_rec_fragment_cashier"), container, false);
        navBar = (RechargeNavBarView) findView("nav");
        navBar.setLeftText(getString("m4399_ope_usercenter_back_to_game"));
        navBar.setOnClickListener(new RechargeNavBarView.NavClickListener() {
            @Override
            public void onLeftClick() {
                // The left nav button closes checkout, which goes through the activity's finish
                // and its cancel report.
                close();
            }

            @Override
            public void onRightClick() {
            }
        });
        ((TextView) findView("cashier_amount")).setText(
                String.format(getString("m4399_rec_cashier_amount"), order.getAmount()));
        ((InquiryBar) findView("inquiry_bar")).fetchBalance(order.getUserId(), order.getToken(),
                RechargeSettings.getInstance().getGameUnion());
        couponView = (TextView) findView("cashier_coupon");
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", COUPON_SELECT);
                intent.putExtra("coupon_select_order_money", order.getAmount());
                // Any result from the picker only refreshes the label; the request code and result
                // data are not checked.
                startActivityForResult(intent, 1002);
            }
        });
        // Runs after couponView is bound, so the callback can always update the label.
        queryCoupons();
        initGrid();
        return rootView;
    }

    private void queryCoupons() {
        final int amount = order.getAmountInt();
        order.getCouponHelper().queryCoupons(new TaskResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                showCoupon();
            }
        }, new CouponHelper.CouponValidator() {
            @Override
            public boolean isUsable(int condition, int couponAmount) {
                // A coupon can be used when the order amount reaches its condition. Example: order
                // 30 with condition 50 is not usable, and 50 with condition 50 is.
                return amount >= condition;
            }
        });
    }

    private void showCoupon() {
        // Returns early if the coupon label has not been bound yet.
        if (couponView == null) {
            return;
        }
        Coupon coupon = order.getSelectedCoupon();
        // The selected coupon's amount is shown first. Otherwise the label prompts the player to
        // pick a coupon when any exist, or shows that there are none.
        couponView.setText(coupon != null
                ? String.format(getString("m4399_rec_coupon_selected"), coupon.getAmount())
                : getString(order.getCouponHelper().hasCoupons() ? "m4399_rec_coupon_choose" : "m4399_ope_coupon_no"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showCoupon();
    }

    private void initGrid() {
        ExpandableGridView grid = (ExpandableGridView) findView("cashier_channels");
        grid.setAdapter(new ArrayAdapter<PayIco>(getActivity(), android.R.layout.simple_list_item_1, icons) {
            @Override
            public boolean isEnabled(int position) {
                // Items that cannot be tapped are disabled, so the grid never delivers clicks for
                // them.
                return isClickable(getItem(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                PayIco ico = getItem(position);
                view.setText(ico.sdkName);
                // Grey marks either a channel that cannot be tapped or one whose sub-channels are
                // not all available; the second case can still be tapped.
                view.setTextColor(isClickable(ico) && ico.isAllChannelsAvailable() ? Color.BLACK : Color.GRAY);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index icons directly because positions match the adapter's list.
                pay(icons.get(position));
            }
        });
    }

    public void pay(PayIco ico) {
        order.setPayIco(ico);
        // The hosting activity must implement PayNavigator, which RechargeActivity does; the payer
        // gets the order's clone() rather than the shared instance.
        RechargeConfigLoader.createPayer(getActivity(), ico.getSdkId()).pay(order.clone(), (PayNavigator) getActivity());
    }
}
