/*
 * Logs out the current account. Local state is cleared first: the account center state is reset,
 * push is unregistered and the user center is told. The server is then told through a POST with
 * the device and the state token read at the start. Every server outcome calls the game's logout
 * listener unless isOnlyLocal is set. With no state token there is no session: the listener is
 * called at once and no request is sent.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogoutHelper {

    public static void logout(final boolean needForce, final boolean isOnlyLocal) {
        
        SdkCore sdk = SdkCore.getInstance();
        // Read before logoutLocal runs, so the request carries the token that was in effect when
        // logout began.
        final String state = sdk.getUserInfo().getState();

        // The user center hears of the logout start only for full logouts, not local-only ones.
        if (!isOnlyLocal) {
            SdkCore.getInstance().getUserCenter().onLogoutStart();
        }

        // Log out local client.
        if (logoutLocal(needForce)) {
            return;
        }

        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", sdk.getDevice());
        params.put("state", state);

        Logger.debug("logout, params: " + params);

        // Success and both failure forms all end in notifyLogout, so the game learns of the logout
        // even when the server cannot be reached.
        client.post(ApiEndpoints.LOGOUT, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                notifyLogout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("onFailure: [ statusCode=" + statusCode + ", responseString="
                        + responseString + "]");

                notifyLogout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");

                notifyLogout();
            }

            private void notifyLogout() {
                if (!isOnlyLocal) {
                    OperateCenter.getInstance()
                            .getOnInitGloabListener()
                            .onUserAccountLogout(needForce);
                }
            }
        });
    }

    /**
     * Returns true only when the state token is empty. In that case the logout listener is called
     * here even when isOnlyLocal is set. Otherwise it clears local state and returns false, so the
     * caller goes on to the server request.
     */
    private static boolean logoutLocal(final boolean needForce) {

        boolean isSucceed = false;
        SdkCore sdk = SdkCore.getInstance();

        if (StringUtils.isEmpty(sdk.getUserInfo().getState())) {
            Logger.debug("logout, not logging: " + sdk.getUserInfo());

            // Not logged in.
            OperateCenter.getInstance().getOnInitGloabListener().onUserAccountLogout(needForce);

            isSucceed = true;
        } else {
            AccountCenterState.reset();
            AccountCenterState.setLoggedIn(false);

            SdkCore.getInstance().getPushClient().unregister();
            
            SdkCore.getInstance().getUserCenter().onLogout();
        }

        return isSucceed;
    }
}
