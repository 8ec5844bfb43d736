/*
 * Handles closing the announcement dialog. It dismisses the dialog, reports the notice as closed
 * if the checkbox was checked at that moment, and then moves on to the coupon step.
 */
package cn.m4399.operate.control.initilize;

class AnnouncementDismissCallback implements AbsBaseDialog.CloseListener {
    private final AnnouncementShowCallback showCallback;
    private final boolean[] checked;
    private final Announcement announcement;

    AnnouncementDismissCallback(AnnouncementShowCallback showCallback, boolean[] checked,
                                Announcement announcement) {
        this.showCallback = showCallback;
        this.checked = checked;
        this.announcement = announcement;
    }

    @Override
    public void onClose() {
        showCallback.controller.announcementDialog.dismiss();
        // Read at close time from the array that the check listener writes.
        if (checked[0]) {
            // 关闭公告
            showCallback.controller.closeNotice(announcement.getId());
        }
        showCallback.controller.showCoupon(showCallback.activity);
    }
}
