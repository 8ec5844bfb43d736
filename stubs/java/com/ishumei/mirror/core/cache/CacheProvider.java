/*
 * Stand-in for part of a device-fingerprint SDK (outside code that can't be had here) whose registry
 * and payload classes the project bundles (com.ishumei.mirror.registry / payload). Only what they call.
 */
package com.ishumei.mirror.core.cache;

import com.ishumei.mirror.registry.Provider;

public class CacheProvider implements Provider {
}
