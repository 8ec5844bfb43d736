/*
 * One-key login through UniAccountHelper. init sets up the helper and calls preLogin, which stores
 * the access code and a PreLoginStatus. login refuses to run unless that status code is 0. It then
 * registers a WoLoginState callback with OneKeyLoginManager and opens WoLoginActivity. On success
 * the returned token is exchanged at exchangeUrl with signed parameters. loginWithUsername reuses
 * that token and URL, so it must follow a successful login.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.control.onekey.wo.WoLoginActivity;
import cn.m4399.operate.control.onekey.wo.WoLoginState;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * China Unicom's one-key login: the SDK's access code, the project's WoLoginActivity, then the token
 * exchanged with the platform.
 */
class WoLoginProvider implements LoginProvider {
    /**
     * Until preLogin answers, the status holds a nonzero code, so an early login ends at once.
     */
    private PreLoginStatus status = new PreLoginStatus(80103L, "", "");
    private String accessCode;
    private String exchangeUrl;
    private String token;

    @Override
    public String getProviderName() {
        return ProviderType.CU.name();
    }

    @Override
    public void init(ClientConfig2 config, OnResultListener listener) {
        UniAccountHelper.getInstance().init(AppContext.getContext(), config.getAppId(), config.getAppKey());
        preLogin(listener);
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return status;
    }

    @Override
    public void preLogin(final OnResultListener listener) {
        UniAccountHelper.getInstance().getAccessCode(new ResultListener() {
            @Override
            public void onResult(String result) {
                JSONObject json;
                try {
                    // An unparseable answer becomes an empty object: resultCode then defaults to
                    // 3, accessCode to null and the phone to "".
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                JSONObject data = json.optJSONObject("resultData");
                long code = json.optLong("resultCode", 3L);
                // Overwritten on every preLogin, including with null when resultData is missing.
                accessCode = data == null ? null : data.optString("accessCode");
                status = new PreLoginStatus(code, "CU", data == null ? "" : data.optString("mobile"));
                listener.onResult(code, json.optString("resultMsg"));
            }
        });
    }

    @Override
    public void login(Activity activity, ClientConfig2 config, LoginUiModel model,
                      final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
        // Any nonzero pre-login code ends the login here with that code and the generic error
        // text; no activity is opened.
        if (status.code() != 0L) {
            OneKeyLoginManager.notifyLoginFinished(listener, status.code(), ResourceUtils.getString("m4399_login_error_normal"));
            return;
        }
        // Kept in a field because loginWithUsername needs the same URL later.
        exchangeUrl = config.getPreLoginToken();
        // Registered before the activity starts, so the activity's result reaches this callback.
        OneKeyLoginManager.getInstance().setLoginState(new WoLoginState(model, new ResultCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    // Stored before the exchange because signedParams and any later
                    // loginWithUsername read this field.
                    token = result.getData();
                    TokenExchanger.exchangeTokenV4(exchangeUrl, signedParams(""), listener, negotiation);
                } else {
                    OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                }
            }
        }));
        Intent intent = new Intent(activity, WoLoginActivity.class);
        // The extra keys are plain string literals; the receiving activity must read exactly
        // these.
        intent.putExtra("UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO", status.desensitisedPhone());
        intent.putExtra("UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE", accessCode);
        activity.startActivity(intent);
    }

    /**
     * Signs token, clientId, packageName and username in that order. The first exchange passes ""
     * as username and loginWithUsername passes the chosen name.
     */
    private Map<String, String> signedParams(String username) {
        String clientId = OneKeyLoginManager.getInstance().getAppId();
        String packageName = ApiSigner.getAppPackage();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("clientId", clientId);
        params.put("packageName", packageName);
        params.put("username", username);
        params.put("sign", ApiSigner.sign(token, clientId, packageName, username));
        return params;
    }

    @Override
    public void loginWithUsername(String name) {
        // Uses the token and URL left by the last successful login; before one, both are null.
        TokenExchanger.exchangeTokenV5(exchangeUrl, signedParams(name),
                OneKeyLoginManager.getInstance().getLoginListener());
    }
}
