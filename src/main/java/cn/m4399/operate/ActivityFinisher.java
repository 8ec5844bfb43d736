/*
 * Wraps activity.finish() in a Runnable, so closing can be handed to code that runs tasks.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * 执行页面关闭。
 */
final class ActivityFinisher implements Runnable {

    final Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
