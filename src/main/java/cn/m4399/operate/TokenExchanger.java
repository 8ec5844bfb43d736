package cn.m4399.operate;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.User;

import java.util.Map;

public class TokenExchanger {

    public static void exchangeTokenV4(String url, Map<String, String> loginToken, final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
        new ApiRequest<>(url, loginToken, LoginResponse.class, new ResultCallback<LoginResponse>() {
            @Override
            public void onResult(Result<LoginResponse> result) {
                Logger.wtfIfDebug("****** 4.0 Login-Exchange token: %s", result);
                Logger.logDebug("====== 4.0 Login-Exchange token: %s", result.isSuccess());
                if (result.isSuccess()) {
                    LoginResponse r = result.getData();
                    if (result.getCode() == 100) {
                        listener.onLoginFinished(
                                0L, result.getMessage(), User.fromUserInfo(r));
                    } else {
                        negotiation.onMultiAccount(r.desensitizedPhone, r.candidates);
                    }
                } else {
                    OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                }
            }
        }).send();
    }

    public static void exchangeTokenV5(String url, Map<String, String> loginToken, final OnLoginFinishedListener listener) {
        new ApiRequest<>(url, loginToken, LoginResponse.class, new ResultCallback<LoginResponse>() {
            @Override
            public void onResult(Result<LoginResponse> result) {
                Logger.wtfIfDebug("****** 5.0 Login-Exchange token: %s", result);
                Logger.logDebug("====== 5.0 Login-Exchange token: %s", result.isSuccess());
                if (result.isSuccess()) {
                    LoginResponse r = result.getData();
                    if (result.getCode() == 100) {
                        listener.onLoginFinished(
                                0L, result.getMessage(), User.fromUserInfo(r));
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
