package com.ishumei.mirror.registry;

import com.ishumei.mirror.core.Settings2;

/** The registry's configuration, made from a set of settings. */
public class Config {
    private final Settings2 settings;

    public Config(Settings2 settings) {
        this.settings = settings;
    }
}
