/*
 * Turns a loaded announcement into an AnnouncementDialog shown through the controller, and turns
 * fetch error 10605 into a direct coupon reload; other error codes are ignored.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;

/**
 * FetchCallbacks used in fetchAnnouncement
 */
class AnnouncementShowCallback implements AnnouncementFetcher.FetchCallback {
    final AnnouncementController controller;
    final Activity activity;

    AnnouncementShowCallback(AnnouncementController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void onLoaded(final Announcement announcement) {
        // Builds a dialog only when none is showing, so a repeated fetch never stacks dialogs.
        if (controller.announcementDialog == null || !controller.announcementDialog.isShowing()) {
            // A one-element array lets the anonymous check listener write the checkbox state that
            // AnnouncementDismissCallback reads later.
            final boolean[] checked = {false};
            controller.announcementDialog = new AnnouncementDialog(activity);
            controller.announcementDialog.setTitleText(announcement.getTitle());
            controller.announcementDialog.setMessage(announcement.getContent());
            controller.announcementDialog
                    .setCloseListener(new AnnouncementDismissCallback(this, checked, announcement));
            controller.announcementDialog.setCheckListener(new AnnouncementDialog.CheckListener() {
                @Override
                public void onCheckChanged(boolean isChecked) {
                    checked[0] = isChecked;
                }
            });
            controller.announcementDialog.show();
        }
    }

    @Override
    public void onError(int code) {
        if (code == 10605) {
            controller.reloadCoupon();
        }
    }
}
