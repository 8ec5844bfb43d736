/*
 * Shared base for coupon screens: it binds the common views of the coupon layout, shows the empty
 * and network-error states, and switches between them and the list. Subclasses inflate their own
 * layout, then call bindViews before using any other member here, since every view field and the
 * loading animation is null until then. They keep the coupons field current and call
 * updateListState, which either shows the empty state or reveals the scroll view and asks the
 * subclass to push the list into its adapter.
 */
package cn.m4399.recharge.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.widget.ListView4ScrollView;

import java.util.ArrayList;
import java.util.List;

abstract class CouponFragmentBase extends Fragment {
    /**
     * Set by a subclass when the user starts a refresh by hand, so a success toast is shown only
     * then. bindViews resets it.
     */
    protected boolean userRefreshing;
    protected TextView noCouponText;
    protected ImageView douImage;
    protected LinearLayout noCouponLayout;
    protected LinearLayout moreLayout;
    protected LinearLayout noMoreLayout;
    protected RelativeLayout updateLayout;
    protected ImageView updateImage;
    protected LinearLayout navigationLeft;
    protected ListView4ScrollView couponListView;
    protected NestedScrollView scrollView;
    protected Animation loadingAnimation;
    protected List<Coupon> coupons = new ArrayList<>();

    /**
     * Looks up the views by resource name in the given root and loads the refresh-spinner
     * animation from the fragment's context, so the fragment must already be attached.
     */
    protected void bindViews(View view) {
        navigationLeft = view.findViewById(ResourceUtils.viewId("navigation_left"));
        couponListView = view.findViewById(ResourceUtils.viewId("coupon_lv"));
        noCouponLayout = view.findViewById(ResourceUtils.viewId("coupon_no"));
        moreLayout = view.findViewById(ResourceUtils.viewId("coupon_more"));
        noMoreLayout = view.findViewById(ResourceUtils.viewId("coupon_no_more"));
        updateLayout = view.findViewById(ResourceUtils.viewId("coupon_update"));
        updateImage = view.findViewById(ResourceUtils.viewId("coupon_update_img"));
        noCouponText = view.findViewById(ResourceUtils.viewId("coupon_no_tv"));
        scrollView = view.findViewById(ResourceUtils.viewId("coupon_scroll"));
        douImage = view.findViewById(ResourceUtils.viewId("coupon_dou_img"));
        userRefreshing = false;

        loadingAnimation = AnimationUtils.loadAnimation(getContext(),
                ResourceUtils.animId("m4399_rec_loading_anim"));
    }

    protected void showNoCoupon() {
        noCouponLayout.setVisibility(View.VISIBLE);
        noCouponText.setText(ResourceUtils.string("m4399_ope_coupon_no"));
        scrollView.setVisibility(View.GONE);
        douImage.setImageResource(ResourceUtils.drawableId("m4399_rec_no_coupon"));
    }

    /**
     * Same layout as the empty state, with the network-failure text and image instead.
     */
    protected void showNetworkError() {
        noCouponLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        noCouponText.setText(ResourceUtils.string("m4399_ope_coupon_network_failure"));
        douImage.setImageResource(ResourceUtils.drawableId("m4399_rec_coupon_network_error"));
    }

    /**
     * Falls through to Fragment's default, which creates no view; subclasses override it to
     * inflate their layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * An empty list shows only the empty state and does not call updateAdapter, so the adapter
     * keeps its previous data while the list is hidden.
     */
    protected void updateListState() {
        if (coupons.size() == 0) {
            showNoCoupon();
        } else {
            noCouponLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            updateAdapter();
        }
    }

    /**
     * Subclasses hand the current coupons field to their adapter here.
     */
    protected abstract void updateAdapter();

}
