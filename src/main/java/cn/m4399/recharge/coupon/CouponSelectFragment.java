/*
 * Lets the user pick a coupon for an order, or choose none, and returns the choice to the calling
 * activity. The choice is not put in the result intent; it is written into the order singleton's
 * coupon helper, and the activity finishes with result code 1002. On view creation it reads the
 * order amount from the arguments and the current selection from the helper. It binds the shared
 * views and fills the list, loading coupons from the server when it holds none yet. After each
 * load it may ask for a new coupon to decide whether the links to the coupon center appear.
 */
package cn.m4399.recharge.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.LoginArgs;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.CouponInput;
import cn.m4399.recharge.model.Order;

import java.util.List;

public class CouponSelectFragment extends CouponFragmentBase {
    /**
     * Copied from the order's coupon helper in onCreateView and passed to the adapter, so the
     * matching row shows as chosen.
     */
    private String selectedCouponId = "-3";
    private ImageView selectImage;
    private CouponAdapter couponAdapter;
    private String orderMoney;
    private LinearLayout noUseLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        // When the page is judged invalid no layout is inflated and no view field is bound, so
        // none of the setup below may run.
        if (isPageInvalid()) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            orderMoney = getArguments().getString("coupon_select_order_money");
            view = inflater.inflate(
                    ResourceUtils.layoutId("m4399_ope_coupon_select_fragment"), container, false);

            // Read before setupList, which uses it for both the "no coupon" icon and the adapter.
            selectedCouponId = Order.getInstance().getCouponHelper().getSelectedId();
            super.bindViews(view);
            noUseLayout = (LinearLayout) view.findViewById(ResourceUtils.viewId("coupon_no_use_la"));
            ((TextView) view.findViewById(ResourceUtils.viewId("title")))
                    .setText(ResourceUtils.string("m4399_ope_usercenter_coupon_center"));
            selectImage = (ImageView) view.findViewById(ResourceUtils.viewId("no_use_img"));
            // The order matters: the hook runs on bound views, setupList may already start a
            // request, and setListeners needs the layouts bound above.
            onPrepareViews();
            setupList();
            setListeners();
        }
        return view;
    }

    /**
     * Empty hook that subclasses can override to adjust views before the list is set up.
     */
    protected void onPrepareViews() {

    }

    protected void exit() {
        getActivity().finish();
    }

    protected void setListeners() {
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userRefreshing = true;
                refreshCoupons();
            }
        });
        navigationLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // Choosing "no coupon" stores the unchosen id and returns to the caller
        noUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Order.getInstance().getCouponHelper().setSelectedId(Coupon.COUPON_ID_UNCHOSED);
                // The empty intent carries nothing; the caller must read the "no coupon" choice
                // back from the order's coupon helper.
                getActivity().setResult(1002, intent);
                getActivity().finish();
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openCouponList(getActivity(),
                        SdkCore.getInstance().getConfig().getCouponCenterTarget());
            }
        });
        noMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openCouponList(getActivity(),
                        SdkCore.getInstance().getConfig().getCouponCenterTarget());
            }
        });
        bindItemClick();
    }

    protected void bindItemClick() {
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the fragment's own list, which is the same list last handed
                // to the adapter, so it matches the clicked row.
                Coupon coupon = coupons.get(position);
                Order.getInstance().getCouponHelper().setSelectedId(coupon.couponId);
                Intent intent = new Intent();
                getActivity().setResult(1002, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Starts as invalid. It becomes valid only when ActivityChecker.checkActivityValid returns
     * false and both the coupon input and the login arguments exist and the login arguments report
     * valid. In that branch, if any of those is missing, a toast is shown and the activity is
     * finished.
     */
    protected boolean isPageInvalid() {
        boolean isInvalid = true;

        CouponInput couponIn = CouponInput.getInstance();
        LoginArgs loginArg = LoginArgs.getInstance();
        if (!ActivityChecker.checkActivityValid(getActivity())) {
            if (couponIn != null
                    && CouponInput.getInstance() != null
                    && loginArg != null
                    && loginArg.isValid()) {
                isInvalid = false;
            } else {
                ToastUtils.show(getActivity(), "页面已过期");
                getActivity().finish();
            }
        }
        return isInvalid;
    }

    protected void setupList() {
        // Marks the "no coupon" row as chosen only when the stored id is the unchosen constant.
        if (selectedCouponId.equals(Coupon.COUPON_ID_UNCHOSED)) {
            selectImage.setImageResource(
                    ResourceUtils.drawableId("m4399_rec_coupon_chosed"));
        } else {
            selectImage.setImageResource(
                    ResourceUtils.drawableId("m4399_rec_coupon_unchosed"));
        }
        Order order = Order.getInstance();
        order.getCouponHelper();
        couponAdapter = new CouponAdapter(getActivity(), coupons);
        couponAdapter.setSelectedId(selectedCouponId);
        couponListView.setAdapter(couponAdapter);
        // On the first view the list is still empty, so a request is made. A list kept from an
        // earlier view is shown again without reloading.
        if (coupons.size() > 0) {
            updateListState();
        } else {
            refreshCoupons();
        }
    }

    protected void refreshCoupons() {
        // Fill-after keeps the spinner at its last frame; each callback below stops it with
        // clearAnimation.
        loadingAnimation.setFillAfter(true);
        updateImage.startAnimation(loadingAnimation);

        CouponListLoader.requestCoupons(orderMoney, new CouponListLoader.CouponListCallback() {
            @Override
            public void onLoaded(List<Coupon> coupons) {
                updateImage.clearAnimation();
                // Replaces the list reference so that updateListState and item clicks both see the
                // new data.
                CouponSelectFragment.this.coupons = coupons;
                updateListState();
                noUseLayout.setVisibility(View.VISIBLE);

                // Stays true after a manual refresh, because only bindViews resets it.
                if (userRefreshing) {
                    ToastUtils.show(getActivity(),
                            ResourceUtils.string("m4399_ope_coupon_upd_suc"));
                }
                loadCoupons();
            }

            // Shows the empty state and the server message, then still checks for a new coupon.
            @Override
            public void onServerError(String message) {
                updateImage.clearAnimation();
                showNoCoupon();
                ToastUtils.show(getActivity(), message);
                loadCoupons();
            }

            // Shows the error view and hides both coupon-center links without asking for a new
            // coupon.
            @Override
            public void onRequestFailed() {
                updateImage.clearAnimation();
                showNetworkError();
                setBottomVisibility(View.GONE, View.GONE);
            }
        });
    }

    @Override
    protected void updateAdapter() {
        couponAdapter.setCoupons(coupons);
    }

    private void setBottomVisibility(int moreVisibility, int noMoreVisibility) {
        moreLayout.setVisibility(moreVisibility);
        noMoreLayout.setVisibility(noMoreVisibility);
    }

    /**
     * Only the success callback shows links. With the coupon center enabled and a new coupon
     * returned, "more" always shows and "no more" shows only when the list is non-empty. With 0
     * coupons, "more" is visible and "no more" is gone. A failed request or a disabled center
     * hides both.
     */
    private void loadCoupons() {
        if (SdkCore.getInstance().getConfig().isCouponCenterEnabled()) {
            NewCouponLoader.requestNewCoupon(new NewCouponLoader.NewCouponCallback() {
                @Override
                public void onNewCoupon(Coupon coupon) {
                    setBottomVisibility(View.VISIBLE,
                            coupons.size() == 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onRequestFailed() {
                    setBottomVisibility(View.GONE, View.GONE);
                }
            });
        } else {
            setBottomVisibility(View.GONE, View.GONE);
        }
    }
}
