/*
 * Stand-in for part of QuickSDK, the channel aggregator that loads this adapter as a plug-in (the host
 * program, not served by any registry). Only the members the adapter and DownloadTask call, plus what
 * the host itself sets; it records what it is told so a run can print it.
 */
package com.quicksdk.ex;

import java.util.ArrayList;
import java.util.List;

public class ExCollector {
    /** What the adapter reported, in order. */
    public static final List<String> REPORTED = new ArrayList<String>();

    public static void reportError(Throwable throwable, ExNode node) {
        REPORTED.add(node + ": " + throwable);
    }
}
