/*
 * Keeps one shared registry that, when first requested, builds its provider list (cache first,
 * then network) and a Config from Settings2.defaults.
 */
package com.ishumei.mirror.registry;

import com.ishumei.mirror.core.Settings2;
import com.ishumei.mirror.core.cache.CacheProvider;
import com.ishumei.mirror.core.network.NetworkProvider;

import java.util.ArrayList;
import java.util.List;

public class ProviderRegistry {

    private List<Provider> providers;
    private volatile Config config;

    /**
     * Runs only once, during the holder's class initialisation; providers are registered before
     * the config is built.
     */
    private ProviderRegistry() {
        registerProviders();
        config = new Config(Settings2.defaults);
    }

    public static ProviderRegistry getInstance() {
        return SingletonHolder.instance;
    }

    private void registerProviders() {
        providers = new ArrayList<>();
        // Callers iterating getProviders see the providers in this registration order.
        providers.add(new CacheProvider());
        providers.add(new NetworkProvider());
    }

    public Config getConfig() {
        return config;
    }

    public List<Provider> getProviders(){
        return providers;
    }

    // Lazily initialised singleton holder
    private static class SingletonHolder {
        private static final ProviderRegistry instance = new ProviderRegistry();
    }
}
