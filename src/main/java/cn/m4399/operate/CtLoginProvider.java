/*
 * One-key login through the CtAuth SDK. init, or login on first use, sets CtAuth up with the
 * config's app id and key. A cached pre-login through CtPreLoginManager must then succeed before
 * the auth page opens. The page's result is kept in authResult, signed together with the pre-login
 * token, and exchanged for a login by TokenExchanger; loginWithUsername reuses that same state for
 * a second exchange with a chosen account name.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

import java.util.HashMap;
import java.util.Map;

public class CtLoginProvider implements LoginProvider {
    private final String providerName;
    private boolean initialized;
    private String loginToken;
    private CtAuthResult authResult;
    private final CtPreLoginManager loginFlow;

    public CtLoginProvider() {
        providerName = ProviderType.getDefault().name();
        loginFlow = new CtPreLoginManager();
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    /**
     * sign covers access code, auth code, client id, package name and account in that order, so
     * changing any value or their order changes the signature. authResult must already be set by a
     * successful auth callback.
     */
    private Map<String, String> buildSignedParams(String account) {
        final String clientId = OneKeyLoginManager.getInstance().getAppId();
        final Map<String, String> params = new HashMap<>();
        final String packageName = ApiSigner.getAppPackage();

        params.put("accessCode", authResult.accessCode);
        params.put("authCode", authResult.authCode);
        params.put("clientId", clientId);
        params.put("packageName", packageName);
        params.put("username", account);
        params.put("sign",
                ApiSigner.sign(new String[]{authResult.accessCode, authResult.authCode, clientId, packageName,
                        account}));
        return params;
    }

    /**
     * Sets up the third-party service, then starts pre-login at once and reports its outcome to
     * listener.
     */
    @Override
    public void init(ClientConfig2 config, final OnResultListener listener) {
        initThirdService(config);
        loginFlow.preLogin(listener);
    }

    private void initThirdService(ClientConfig2 config) {
        CtAuth.getInstance().init(AppContext.getContext(), config.getAppId(), config.getAppKey(),
                AppContext.getPackageName());
        initialized = true;
        Logger.logDebug("====== 1.2 Init 3rd service: %s ======", getProviderName() + ", " + isInitialized());
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return loginFlow.getPreLoginStatus();
    }

    /**
     * If the service was never set up, it reports error code 80103 with a localized message and
     * does not start pre-login.
     */
    @Override
    public void preLogin(final OnResultListener listener) {
        if (isInitialized()) {
            loginFlow.preLoginCached(new ResultCallback<PreLoginResult>() {
                @Override
                public void onResult(Result<PreLoginResult> result) {
                    listener.onResult(result.getCode(), result.getMessage());
                }
            });
        } else {
            listener.onResult(80103L,
                    ResourceUtils.getString("m4399_login_error_not_inited"));
        }
    }

    @Override
    public void login(final Activity activity, final ClientConfig2 config, final LoginUiModel model,
                      final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
        // Sets the service up lazily, so login works even when init was never called.
        if (!(initialized)) {
            initThirdService(config);
            Logger.logDebug("====== 3.1 Login-Ct: 3rd service OK: %s", initialized);
        }
        // The precondition of login
        loginFlow.preLoginCached(new ResultCallback<PreLoginResult>() {
            @Override
            public void onResult(Result<PreLoginResult> result) {
                // The token is read from config only after pre-login has succeeded.
                if (result.isSuccess()) {
                    loginToken = config.getPreLoginToken();
                    openCtAuthPage(activity, model, negotiation);
                } else {
                    OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(),
                            result.getMessage());
                }
            }
        });
    }

    private void openCtAuthPage(Activity activity, LoginUiModel model,
                                final AccountNegotiation listener) {
        final OnLoginFinishedListener finishedListener = OneKeyLoginManager.getInstance()
                .getLoginListener();
        final AuthUiBuilder uiBuilder = new AuthUiBuilder(activity.getLayoutInflater());

        Logger.logDebug("====== 3.2 Login-Ct use 3rd service...");
        CtAuth.getInstance()
                .openAuthActivity(activity, uiBuilder.buildPageConfig(model),
                        uiBuilder.buildDialogConfig(model), new ResultListener() {
                            @Override
                            public void onResult(String data) {
                                // Closes the auth page before the result is handled, on success
                                // and failure alike.
                                CtAuth.getInstance().finishAuthActivity();
                                final CtAuthResult authResult = CtAuthResult.parse(data);
                                Logger.logDebug("====== 3.3 Login-Ct callback: %s",
                                        authResult.isSuccess());
                                Logger.wtfIfDebug("****** 3.3 Login-Ct callback: %s", data);
                                if (authResult.isSuccess()) {
                                    // Kept on the instance so a later loginWithUsername can sign
                                    // with the same codes.
                                    CtLoginProvider.this.authResult = authResult;
                                    TokenExchanger
                                            .exchangeTokenV4(loginToken, buildSignedParams(""),
                                                    finishedListener, listener);
                                } else {
                                    OneKeyLoginManager.notifyLoginFinished(finishedListener, authResult.getCode(),
                                            authResult.getMessage());
                                }
                                // Runs after both branches, so every auth result, success or not,
                                // resets the pre-login state.
                                loginFlow.resetPreLogin();
                            }
                        });
    }

    @Override
    public void loginWithUsername(String name) {
        TokenExchanger.exchangeTokenV5(loginToken, buildSignedParams(name),
                OneKeyLoginManager.getInstance().getLoginListener());
    }
}
