/*
 * Exchanges a login token with the server through two versions of the flow, each reporting the
 * outcome to an OnLoginFinishedListener. Code 100 in a successful result completes login with a
 * User built from the response. On other success codes, the 4.0 flow hands the masked phone and
 * candidate accounts to the AccountNegotiation for account selection. The 5.0 flow instead reports
 * those codes as a finished login with the server's code and message. Failed results in both flows
 * go to OneKeyLoginManager.notifyLoginFinished.
 */
package cn.m4399.operate;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.User;

import java.util.Map;

public class TokenExchanger {

    public static void exchangeTokenV4(String url, Map<String, String> params, final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
        new ApiRequest<>(url, params, LoginResponse.class, new ResultCallback<LoginResponse>() {
            @Override
            public void onResult(Result<LoginResponse> result) {
                Logger.wtfIfDebug("****** 4.0 Login-Exchange token: %s", result);
                Logger.logDebug("====== 4.0 Login-Exchange token: %s", result.isSuccess());
                if (result.isSuccess()) {
                    LoginResponse response = result.getData();
                    // Only code 100 completes the login directly, passing 0 as the status to the
                    // listener.
                    if (result.getCode() == 100) {
                        listener.onLoginFinished(
                                0L, result.getMessage(), User.fromUserInfo(response));
                    } else {
                        // Any other success code means the phone maps to several accounts, and
                        // negotiation, not the listener, continues the flow.
                        negotiation.onMultiAccount(response.desensitizedPhone, response.candidates);
                    }
                } else {
                    OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                }
            }
        }).send();
    }

    public static void exchangeTokenV5(String url, Map<String, String> params, final OnLoginFinishedListener listener) {
        new ApiRequest<>(url, params, LoginResponse.class, new ResultCallback<LoginResponse>() {
            @Override
            public void onResult(Result<LoginResponse> result) {
                Logger.wtfIfDebug("****** 5.0 Login-Exchange token: %s", result);
                Logger.logDebug("====== 5.0 Login-Exchange token: %s", result.isSuccess());
                if (result.isSuccess()) {
                    LoginResponse response = result.getData();
                    // Unlike the 4.0 flow, other success codes end the login here with the
                    // server's code and message.
                    if (result.getCode() == 100) {
                        listener.onLoginFinished(
                                0L, result.getMessage(), User.fromUserInfo(response));
                    } else {
                        OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                    }
                } else {
                    OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                }
            }
        }).send();
    }
}
