/*
 * Keeps one shared one-key login session whose carrier provider is chosen from the SIM and to
 * which every later call is delegated. init stores the app id, loads the client config
 * asynchronously, then picks a provider from the SIM operator code and initializes it with that
 * config. canSupport, getPreLoginStatus and login forward to that provider, or report code 80103
 * while no provider exists. The config, provider, app id, login listener and login state live on
 * the singleton. Because of this, init has to finish successfully before the other calls are
 * useful.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.control.onekey.api.User;

/**
 * The one-key (carrier) login: loads the client config, picks the SIM's carrier and runs its login.
 */
public class OneKeyLoginManager {
    /**
     * Created eagerly, so getInstance never returns null and all callers share the same config and
     * provider.
     */
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private final ClientConfigStore configStore = new ClientConfigStore();
    /**
     * Set only in init's success callback and later passed to provider.login, so it stays null
     * until a config load succeeds.
     */
    private ClientConfig2 config;
    /**
     * Stays null until init finds a matching carrier; isInited and every delegating method test
     * this field.
     */
    private LoginProvider provider;
    private String appId;
    private OnLoginFinishedListener loginListener;
    private Object loginState;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return OperateCenter.getVersion();
    }

    /**
     * Always hands over a fresh empty User, because the failure paths that call this have no user
     * data; a null listener is ignored.
     */
    public static void notifyLoginFinished(OnLoginFinishedListener listener, long code, String msg) {
        if (listener != null) {
            listener.onLoginFinished(code, msg, new User());
        }
    }

    public void init(Options options, Client client, final OnResultListener listener) {
        // Stored before the config load starts, so getAppId returns it even when the load later
        // fails.
        appId = client.id();
        configStore.loadConfig(new ResultCallback<ClientConfig2>() {
            @Override
            public void onResult(Result<ClientConfig2> result) {
                // On a failed load the store's own code and message go straight to the caller, and
                // config and provider keep their old values.
                if (!result.isSuccess()) {
                    listener.onResult(result.getCode(), result.getMessage());
                    return;
                }
                config = result.getData();
                provider = carrierProvider();
                if (provider == null) {
                    // Code 3 means the SIM operator matched neither pattern in carrierProvider.
                    listener.onResult(3L, ResourceUtils.getString("m4399_login_error_normal"));
                } else {
                    // The provider reports its own init result to the same listener, so the caller
                    // gets exactly one callback on every path.
                    provider.init(config, listener);
                }
            }
        });
    }

    private static LoginProvider carrierProvider() {
        // If the telephony service is missing, operator becomes null and the method returns null.
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // Exact regex match on the operator string, for example "46001" or "46009" gives
        // WoLoginProvider, while "46003" or "46011" falls through to the CtLoginProvider check
        // below.
        if (operator != null && operator.matches("4600[169]")) {
            return new WoLoginProvider();
        }
        return operator != null && operator.matches("4600[35]|46011") ? new CtLoginProvider() : null;
    }

    public boolean isInited() {
        return provider != null;
    }

    public void canSupport(OnResultListener listener) {
        if (provider == null) {
            listener.onResult(80103L, ResourceUtils.getString("m4399_login_error_not_inited"));
        } else {
            provider.preLogin(listener);
        }
    }

    public PreLoginStatus getPreLoginStatus() {
        // Without a provider, returns a status carrying code 80103 and empty strings instead of
        // null.
        return provider == null ? new PreLoginStatus(80103L, "", "") : provider.getPreLoginStatus();
    }

    public void login(Activity activity, OnLoginFinishedListener listener, AccountNegotiation negotiation,
                      LoginUiModel model) {
        // Stored before the provider check, so getLoginListener returns it even when login fails
        // immediately with 80103.
        loginListener = listener;
        if (provider == null) {
            notifyLoginFinished(listener, 80103L, ResourceUtils.getString("m4399_login_error_not_inited"));
        } else {
            provider.login(activity, config, model, listener, negotiation);
        }
    }

    public void selectCandidate(AccountCandidate candidate) {
        // Dereferences provider directly, so it needs a completed init and is meant to be called
        // during a running login.
        provider.loginWithUsername(candidate.username());
    }

    public String getAppId() {
        return appId;
    }

    public OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    public Object getLoginState() {
        return loginState;
    }

    void setLoginState(Object state) {
        loginState = state;
    }
}
