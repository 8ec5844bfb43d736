/*
 * Stand-in for part of a device-fingerprint SDK (outside code that can't be had here) whose registry
 * and payload classes the project bundles (com.ishumei.mirror.registry / payload). Only what they call.
 */
package com.ishumei.mirror.core;

public class Settings2 {
    public static final Settings2 defaults = new Settings2();
}
