package com.ishumei.mirror.registry;

/** A part registered with the ProviderRegistry. */
public interface Provider {
}
