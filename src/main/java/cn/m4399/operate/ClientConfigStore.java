/*
 * Supplies a ClientConfig2 from three sources: the in-memory copy, a Java-serialized and
 * Base64-encoded copy in shared preferences, or a network request. loadConfig() prefers the stored
 * copy and getConfig() prefers the in-memory one. Both fall back to requestConfig(), which on a
 * valid response sets the in-memory copy and stores it. Each path answers the given callback once.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ClientConfigStore {
    private ClientConfig2 config;
    private String configUrl;

    private void requestConfig(final ResultCallback<ClientConfig2> callback) {
        new ConfigRequest<>(buildConfigUrl(), ClientConfig2.class, new ResultCallback<ClientConfig2>() {
            @Override
            public void onResult(Result<ClientConfig2> result) {
                Logger.wtfIfDebug("****** 1.1.1 Init config callback: %s", result);
                Logger.logDebug("====== 1.1.1 Init config callback: %s", result.isSuccess());

                if (result.isSuccess()) {
                    ClientConfig2 clientConfig = result.getData();
                    // A request that succeeds but returns an invalid config is reported as a
                    // failure with code 180 and the config-missing text, and nothing is cached.
                    if (!clientConfig.isValid()) {
                        callback.onResult(new Result<ClientConfig2>(180L, false, ResourceUtils.getText("m4399_login_error_config_miss")));
                        return;
                    }
                    config = clientConfig;
                    persistConfig(config);
                }
                // A failed request is passed through unchanged and leaves the cached copies as
                // they were.
                callback.onResult(result);
            }
        }).execute();
    }

    /**
     * Get client config
     */
    void getConfig(final ResultCallback<ClientConfig2> callback) {
        if (config == null || !config.isValid()) {
            requestConfig(callback);
        } else {
            Logger.wtfIfDebug("****** 1.1.3 Use current client config: %s", this.config);
            Logger.logDebug("====== 1.1.3 Use current client config");
            // The cached config is wrapped as a success with code 0 and an empty message.
            callback.onResult(new Result<ClientConfig2>(0L, true, "", config));
        }
    }

    /**
     * Load client config from cache or request and callback
     */
    void loadConfig(final ResultCallback<ClientConfig2> callback) {
        // The stored copy is not put into the config field, so a later getConfig() still makes a
        // network request if nothing has been fetched yet.
        ClientConfig2 persisted = readPersistedConfig();
        if (persisted.isValid()) {
            Logger.wtfIfDebug("1.1.2 ****** Use cached client config: %s", persisted);
            Logger.logDebug("1.1.2 ====== Use cached client config");
            callback.onResult(new Result<ClientConfig2>(0L, true, "", persisted));
        } else {
            requestConfig(callback);
        }
    }

    private static void persistConfig(final ClientConfig2 config) {
        try {
            ByteArrayOutputStream bytesOutStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutStream = new ObjectOutputStream(bytesOutStream);
            objectOutStream.writeObject(config);
            objectOutStream.close();
            // URL_SAFE with NO_WRAP gives a single-line string, and readPersistedConfig() decodes
            // it with the same flags.
            String encodedConfig = new String(Base64.encode(bytesOutStream.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP));
            getPreferences().edit().putString("persist_client_config", encodedConfig).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static ClientConfig2 readPersistedConfig() {
        // Starts from an empty ClientConfig2, so a missing key or any read error returns that
        // object, and loadConfig() then requests if it is not valid.
        ClientConfig2 config = new ClientConfig2();
        try {
            String encodedConfig = getPreferences().getString("persist_client_config", "");
            if (!TextUtils.isEmpty(encodedConfig)) {
                byte[] encodedBytes = Base64.decode(encodedConfig.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                ByteArrayInputStream bytesInStream = new ByteArrayInputStream(encodedBytes);
                ObjectInputStream objectInStream = new ObjectInputStream(bytesInStream);
                bytesInStream.close();
                objectInStream.close();
                config = (ClientConfig2) objectInStream.readObject();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return config;
    }

    private static SharedPreferences getPreferences() {
        // Dots become underscores, giving the preference file name cn_m4399_operate.
        String preName = "cn.m4399.operate".replaceAll("\\.", "_");
        return AppContext.getContext().getSharedPreferences(preName, Context.MODE_PRIVATE);
    }

    private String buildConfigUrl() {
        // Built once and cached, so later calls reuse the same URL; the query carries clientId,
        // packageName and a sign computed by ApiSigner from the app id and the package name.
        if (configUrl == null) {
            String gameId = OneKeyLoginManager.getInstance().getAppId();
            configUrl = ApiSigner.getBaseUrl() + "/user/sdk/android/v1.0/oneKey-config.html"
                    + "?clientId=" + gameId + "&packageName=" + ApiSigner.getAppPackage()
                    + "&sign=" + ApiSigner.sign(gameId, ApiSigner.getAppPackage());
        }
        return configUrl;
    }
}
