/*
 * Receives the JSON reply to the switch-user request and decides how the new account is applied.
 * onStart and onSuccess report progress to the optional state listener, and onFailure reports
 * failure to it. A reply with code 200 goes straight to UserCenterActivity.applySwitchedUser. A
 * code 10219 reply that carries both user and config opens a sync dialog, whose two callbacks lead
 * back to the same method. Any other reply shows a toast. The constructor captures the uid,
 * account type and listeners, and the two callback classes read them back from these
 * package-visible fields.
 */
package cn.m4399.operate.ui.activity;

import android.widget.Toast;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.control.syncuser.SyncConfigParser;
import cn.m4399.operate.control.syncuser.SyncGameUserDialog;
import cn.m4399.operate.ui.activity.UserCenterActivity.Refreshable;
import cn.m4399.operate.ui.activity.UserCenterActivity.SwitchUserStateListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SwitchUserResponseHandler extends JsonHttpResponseHandler {
    /**
     * Optional, and may be null: each call on it is guarded.
     */
    final SwitchUserStateListener stateListener;
    final Refreshable refreshable;
    final String uid;
    final String accountType;
    final UserCenterActivity activity;

    SwitchUserResponseHandler(UserCenterActivity activity,
            SwitchUserStateListener stateListener,
            String uid,
            String accountType,
            Refreshable refreshable) {
        this.activity = activity;
        this.stateListener = stateListener;
        this.uid = uid;
        this.accountType = accountType;
        this.refreshable = refreshable;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
        // HTTP-level failure: the response body is only logged, and the user always sees the
        // generic failure text.
        Logger.debug("onFailure: [ statusCode=" + statusCode + ", errorResponse=" + response + "]");

        Toast.makeText(activity, ResourceUtils.getString("m4399_ope_switch_user_failed_error_known"),
                Toast.LENGTH_SHORT).show();

        if (stateListener != null) {
            stateListener.onRequestFailed();
        }
    }

    @Override
    public void onStart() {
        if (stateListener != null) {
            // The listener is told before the base class starts the request; the value 2 is passed
            // through unchanged.
            stateListener.onRequestStart(2);
        }
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

        // Called for every HTTP success, including replies whose body code then signals an error.
        if (stateListener != null) {
            stateListener.onRequestSuccess();
        }

        // optInt yields 0 when "code" is missing, so such a reply falls to the toast branch.
        int code = response.optInt("code");
        JSONObject jsonData = response.optJSONObject("result");

        if (code == 200) {
            // jsonData may be null here; applySwitchedUser then skips the user update but still
            // notifies the global listener.
            activity.applySwitchedUser(jsonData, uid, accountType, refreshable, stateListener);
        } else if (code == 10219 && jsonData != null &&
                jsonData.optJSONObject("user") != null &&
                jsonData.optJSONObject("config") != null) {
            // The dialog gets the "user" object and the parsed "config". A confirm click reapplies
            // the whole result through SwitchConfirmListener, and a finished sync hands over new
            // data through SyncUserResultCallback.
            final SyncGameUserDialog dialog = new SyncGameUserDialog(activity,
                    jsonData.optJSONObject("user"), new SyncConfigParser().parse(jsonData.optJSONObject("config")),
                    new SwitchConfirmListener(this, jsonData),
                    new SyncUserResultCallback(this));
            dialog.show();
        } else {
            String message = response.optString("message");
            // A blank server message falls back to the same generic text used in onFailure.
            if (StringUtils.isBlank(message)) {
                Toast.makeText(activity, ResourceUtils.getString("m4399_ope_switch_user_failed_error_known"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
