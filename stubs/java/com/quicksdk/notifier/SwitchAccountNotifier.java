/*
 * Stand-in for part of QuickSDK, the channel aggregator that loads this adapter as a plug-in (the host
 * program, not served by any registry). Only the members the adapter and DownloadTask call, plus what
 * the host itself sets; it records what it is told so a run can print it.
 */
package com.quicksdk.notifier;

public interface SwitchAccountNotifier {
    void onSuccess(com.quicksdk.entity.UserInfo userInfo);
    void onFailed(String message, String trace);
}
