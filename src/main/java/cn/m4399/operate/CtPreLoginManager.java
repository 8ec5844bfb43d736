/*
 * Runs China Telecom pre-login through CtAuth and caches the outcome. A cached success is handed
 * back without a new request, while a failed or reset cache triggers a fresh one. Each answer also
 * updates the PreLoginStatus that getPreLoginStatus() exposes.
 */
package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

/**
 * China Telecom's pre-login, kept until a login uses it.
 */
class CtPreLoginManager {
    private Result<PreLoginResult> cached;
    /**
     * Initial status, code 80103 with an empty operator and number, returned until the first
     * pre-login answer arrives.
     */
    private PreLoginStatus status = new PreLoginStatus(80103L, "", "");

    void preLogin(final OnResultListener listener) {
        preLoginCached(new ResultCallback<PreLoginResult>() {
            @Override
            public void onResult(Result<PreLoginResult> result) {
                listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    PreLoginStatus getPreLoginStatus() {
        return status;
    }

    void preLoginCached(final ResultCallback<PreLoginResult> callback) {
        if (cached != null && cached.isSuccess()) {
            callback.onResult(cached);
            return;
        }
        CtAuth.getInstance().requestPreLogin(new ResultListener() {
            @Override
            public void onResult(String data) {
                PreLoginResult result = PreLoginResult.parse(data);
                Logger.logDebug("====== 1.3 Pre-login-Ct: %s", result.code);
                status = new PreLoginStatus(result.code, result.operator, result.number);
                // Success means code 0. A failed result is cached too, but the check above does
                // not reuse it.
                cached = new Result<>(result.code, result.code == 0L, result.message, result);
                callback.onResult(cached);
            }
        });
    }

    void resetPreLogin() {
        cached = null;
    }
}
