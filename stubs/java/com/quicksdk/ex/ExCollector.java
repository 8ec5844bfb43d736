/*
 * Stand-in for part of QuickSDK, the channel aggregator that loads this adapter as a plug-in (the host
 * program, not served by any registry). Only the members the adapter and DownloadTask call; it prints
 * what it is told, as ExUtils does.
 */
package com.quicksdk.ex;

public class ExCollector {
    public static void reportError(Throwable throwable, ExNode node) {
        System.err.println(node + ": " + throwable);
    }
}
