/*
 * Stand-in for part of QuickSDK, the channel aggregator that loads this adapter as a plug-in (the host
 * program, not served by any registry). Only the members the adapter and DownloadTask call, plus what
 * the host itself sets; it records what it is told so a run can print it.
 */
package com.quicksdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * The host's hand-over of a channel login: the real host checks the user with its own server; here the
 * user is handed on to the game's notifier on the main thread, after the adapter's call returns.
 */
public class Connect {

    private static final Connect INSTANCE = new Connect();

    public static Connect getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, final UserInfo userInfo, final LoginNotifier notifier) {
        if (notifier != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifier.onSuccess(userInfo);
            }
        });
    }

    public void login(Activity activity, final UserInfo userInfo, final SwitchAccountNotifier notifier) {
        if (notifier != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifier.onSuccess(userInfo);
            }
        });
    }
}
