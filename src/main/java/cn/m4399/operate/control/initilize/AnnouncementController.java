/*
 * Runs the announcement-then-coupon sequence on the current SDK activity. showAnnouncement fetches
 * the notice, and AnnouncementShowCallback opens the dialog into the shared announcementDialog
 * field. When that dialog is closed, AnnouncementDismissCallback may report the notice as closed
 * and then calls showCoupon. A fetch error code of 10605 goes straight to the coupon through
 * reloadCoupon. Both dialogs are kept in fields so that a new one is built only when none is
 * showing.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;
import android.widget.Toast;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.coupon.CouponFetcher;
import cn.m4399.operate.control.coupon.CouponInfo;
import cn.m4399.operate.control.coupon.GetCouponDialog;

public class AnnouncementController {

    private static AnnouncementController instance;
    /**
     * Package-visible so the two callback classes can create, check and dismiss it.
     */
    AnnouncementDialog announcementDialog;
    private GetCouponDialog couponDialog;

    private AnnouncementController() {
    }

    public static AnnouncementController getInstance() {
        // The lock covers both the null check and the creation, so concurrent callers share one
        // instance.
        synchronized (AnnouncementController.class) {
            if (null == instance) {
                instance = new AnnouncementController();
            }
        }
        return instance;
    }

    public void showAnnouncement() {
        fetchAnnouncement(SdkCore.getInstance().getActivity());
    }

    /**
     * 获取公告
     */
    private void fetchAnnouncement(Activity activity) {
        AnnouncementFetcher.fetch(new AnnouncementShowCallback(this, activity));
    }

    final void reloadCoupon() {
        showCoupon(SdkCore.getInstance().getActivity());
    }

    final void closeNotice(int noticeId) {
        // The server's answer is not used; this callback does nothing.
        CloseNoticeApi.closeNotice(new CloseNoticeApi.CloseCallback() {
            @Override
            public void onClosed() {
            }
        }, noticeId);
    }

    final void showCoupon(final Activity activity) {
        CouponFetcher.fetch(new CouponFetcher.FetchCallback() {
            @Override
            public void onNoCoupon() {
            }

            @Override
            public void onCouponFetched(CouponInfo couponInfo) {
                // Ignores a fetch result while a coupon dialog is already on screen, so dialogs
                // never stack.
                if (couponDialog == null || !couponDialog.isShowing()) {
                    couponDialog = new GetCouponDialog(activity);
                    couponDialog.setTitleText(ResourceUtils.getString("m4399_ope_coupon_dialog_title"));
                    couponDialog.setMoney(String.valueOf(couponInfo.getQuota()));
                    // The format string gets the coupon's minimum recharge amount as its argument.
                    couponDialog.setMessage(String.format(ResourceUtils
                                    .getString("m4399_ope_coupon_pay_success_can_use"),
                            couponInfo.getMinRecharge()));
                    couponDialog
                            .setValidity(ResourceUtils.getString("m4399_ope_coupon_expire_time") + couponInfo
                                    .getExpireTime());
                    couponDialog.setConfirmListener(new AbsBaseDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Toast.makeText(activity,
                                    ResourceUtils.getString("m4399_ope_coupon_dialog_get_success"),
                                    Toast.LENGTH_LONG).show();
                            // Confirming only shows the toast and dismisses; nothing is sent from
                            // here.
                            couponDialog.dismiss();
                        }
                    });
                    couponDialog.setCloseListener(new AbsBaseDialog.CloseListener() {
                        @Override
                        public void onClose() {
                            couponDialog.dismiss();
                        }
                    });
                    couponDialog.show();
                }
            }
        });
    }

}
