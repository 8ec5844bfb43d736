/*
 * Checks the current session against the server and reports the outcome through ValidateListener.
 * validate() answers at once when a uid and state are cached and OperateCenter already reports a
 * login, and reports invalid at once when it is silent with nothing cached. Otherwise it posts
 * device, state, the last account name, an optional suid and top_bar=1. A code 200 reply updates
 * the user info and reports it as validated. Codes 607 and 608 report invalid with login URLs and
 * store the phone login URLs. Other codes and failed requests go to handleFailure. The per-call
 * settings live in fields, so calls on one instance share them.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.AccountStore;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerValidator {
    /**
     * A no-op default that any non-null callback replaces; the replacement is kept for later calls
     * on this instance.
     */
    private ValidateListener listener = new ValidateListener() {
        @Override
        public void invalidated(int errorCode, String url, String backup) {
        }

        @Override
        public void validated(User accountInfo) {
        }
    };

    /**
     * When true, notifyValidated stops after telling the listener, with no greeting, activation or
     * VIP step. Only validateOnly sets it, and validate leaves it as it is.
     */
    private boolean skipRedirect;
    /**
     * Set only by validate: false when a session is cached, true when a non-silent call has none.
     * validateOnly keeps whatever value was there.
     */
    private boolean showProgress;
    /**
     * Kept so that a dialog already showing is reused and so that onFinish can dismiss it.
     */
    private FtnnProgressDialog progressDialog;
    private Activity activity;
    /**
     * Decides how handleFailure behaves: fall back to the cached session, or report invalid.
     */
    private boolean silent;

    /**
     * Always asks the server without checking the cache, and skips the redirect steps after
     * success.
     */
    public void validateOnly(Activity activity, boolean silent, ValidateListener callback) {
        this.activity = activity;
        this.silent = silent;
        this.skipRedirect = true;

        if (callback != null) {
            listener = callback;
        }

        sendValidateRequest();
    }
    
    public void validate(Activity activity, boolean silent, ValidateListener callback) {
        this.activity = activity;
        this.silent = silent;
        
        if (callback != null) {
            listener = callback;
        }

        UserInfo accountInfo = SdkCore.getInstance().getUserInfo();

        // Find out if cached in memory.
        if (!StringUtils.isEmpty(accountInfo.getUid()) && !StringUtils
                .isEmpty(accountInfo.getState())) {
            // A cached uid and state plus an active login count as validated without a request.
            if (OperateCenter.getInstance().isLogin()) {
                listener.validated(accountInfo.toUser());
                return;
            }
            
            // A cached but inactive session is rechecked quietly, without the progress dialog.
            this.showProgress = false;
        } else if (silent) {
            // Silent with no cached session reports code -1 with a null URL and an empty backup,
            // and sends no request.
            listener.invalidated(-1, null, "");
            return;
        } else {
            this.showProgress = true;
        }
        
        sendValidateRequest();
    }

    private void sendValidateRequest() {

        AsyncHttpClient client = new HttpClient();
        UserInfo accountInfo = SdkCore.getInstance().getUserInfo();

        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance()
                .getDevice());
        params.put("state", accountInfo.getState());
        // The last account name is sent under "usernames".
        params.put("usernames", AccountStore.getInstance()
                .getLastAccount());
        if (SdkCore.getInstance()
                .getGameConfig()
                .isSuidEnabled()) {
            params.put("suid", SdkCore
                    .getInstance()
                    .getUserInfo()
                    .getSuid());
        }
        params.put("top_bar", 1);

        Logger.debug("validateOnServer: {"
                + silent + ", "
                + ApiEndpoints.VALIDATE
                + ", " + params
                + "}");

        // 30-second timeout for the validate request.
        client.setTimeout(30000);
        client.post(ApiEndpoints.VALIDATE,
                params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        // Shows the dialog only for a non-silent call with no session, only when
                        // no dialog is already showing, and only while the activity is alive.
                        if (showProgress
                                && (progressDialog == null || !progressDialog
                                .isShowing())) {
                            if (ActivityUtils.isAlive(activity)) {
                                progressDialog = FtnnProgressDialog
                                        .createAndShow(activity,
                                                ResourceUtils
                                                        .getString("m4399_ope_fetching_login_url"));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (ActivityUtils.isAlive(activity)
                                && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("validateOnServer, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                        // A success callback with no JSON body is reported as an event and treated
                        // as failure code -2.
                        if (response != null) {
                            handleServerResult(response);
                        } else {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("params", params.toString());
                                RequestParams responseInfo = new RequestParams();
                                responseInfo.put("statusCode", statusCode);
                                object.put("response", responseInfo.toString());

                                EventLogger.report("login.web.request_url", object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            handleFailure(-2);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("params", params.toString());
                            RequestParams responseInfo = new RequestParams();
                            responseInfo.put("statusCode", statusCode);
                            if (throwable != null) {
                                responseInfo.put("throwable", throwable.toString());
                            }
                            object.put("response", responseInfo.toString());

                            EventLogger.report("login.web.request_url", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Logger.debug("validateOnServer, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                        handleFailure(statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("params", params.toString());
                            RequestParams responseInfo = new RequestParams();
                            responseInfo.put("statusCode", statusCode);
                            if (errorResponse != null) {
                                responseInfo.put("errorResponse", errorResponse.toString());
                            }
                            if (throwable != null) {
                                responseInfo.put("throwable", throwable.toString());
                            }
                            object.put("response", responseInfo.toString());

                            EventLogger.report("login.web.request_url", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Logger.debug("validateOnServer, onFailure: [ statusCode=" + statusCode + ", response=" + errorResponse + "]");
                        handleFailure(statusCode);
                    }
                });
    }

    private void handleServerResult(JSONObject response) {
        // The code is parsed from its string form; a missing or unparsable code becomes 0 and
        // lands in handleFailure.
        int code = StringUtils.toInt(response.optString("code"), 0);
        JSONObject result = response.optJSONObject("result");

        if (code == 200 && result != null) {
            // User validated.
            UserInfo accountInfo = SdkCore.getInstance().getUserInfo();
            // The server result updates the shared user info, and the updated info is what gets
            // reported.
            notifyValidated(accountInfo.update(result));
        } else if (code == 607 || code == 608) {

            // Update url.
            notifyInvalidated(code, result.optString("login_url"),
                    result.optString("login_url_backup"));

            // Update urls from server.
            SdkCore.getInstance().setPhoneLoginUrl(result.optString("login_url_phone"));
            SdkCore.getInstance().setPhoneLoginBackupUrl(result.optString("login_url_backup_phone"));
        } else {
            Logger.debug("Impossible to arive here!");
            // Any other code is passed on as the error code; for example a non-silent code 500
            // becomes invalidated(500, null, null), which LoginValidateCallback reports as 25.
            handleFailure(code);
        }
    }
    
    /**
     * Marks the account center as logged in and tells the listener. Unless skipRedirect is set, it
     * then shows the greeting and opens the account center for an unactivated account, or runs the
     * VIP handler for VIP state 2.
     */
    private void notifyValidated(UserInfo accountInfo) {
        AccountCenterState.setLoggedIn(true);
        
        // User validated.
        listener.validated(accountInfo.clone());

        if (skipRedirect) {
            return;
        }
        
        AccountLoginManager.showGreeting(accountInfo.getGreeting());
        
        if (!accountInfo.isActivated()) {
            ActivityLauncher.openAccountCenter(activity);
            
        } else if (accountInfo.getVipState() == 2) {
            SdkCore.getInstance().setVipFlag(true);
            SdkCore.getInstance().getVipHandler().handle();
        }
    }
    
    /**
     * Marks the account center as logged out and resets it before passing the code and both login
     * URLs to the listener.
     */
    private void notifyInvalidated(int errorCode, String loginUrl, String backupLoginUrl) {
        Logger.info("Validate user info failed...");
        
        AccountCenterState.setLoggedIn(false);
        
        AccountCenterState.reset();
        
        listener.invalidated(errorCode, loginUrl, backupLoginUrl);
    }

    /**
     * Silent with both a state and a session id cached reports the cached session as validated.
     * Silent with either one missing reports nothing. Non-silent marks the account center as
     * logged out and reports the code with no URLs.
     */
    private void handleFailure(int errorCode) {
        if (silent) {
            UserInfo accountInfo = SdkCore.getInstance().getUserInfo();

            if (StringUtils.isEmpty(accountInfo.getState())
                    || StringUtils.isEmpty(accountInfo
                    .getSessionId())) {
            } else {
                notifyValidated(accountInfo);
            }
        } else {
            AccountCenterState.setLoggedIn(false);

            listener.invalidated(errorCode, null, null);
        }
    }

    /**
     * Receives each validation outcome: validated carries the user, and invalidated carries an
     * error code and, for codes 607 and 608, the main and backup login URLs.
     */
    public interface ValidateListener {
        void validated(User accountInfo);

        void invalidated(int errorCode, String url, String backup);
    }
}
