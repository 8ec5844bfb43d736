/*
 * Applies the "user" object from a switch-user response once the sync dialog reports a click,
 * using the uid, account type, refresh target and state listener kept on the originating handler.
 */
package cn.m4399.operate.ui.activity;

import android.content.DialogInterface;

import org.json.JSONObject;

class SwitchConfirmListener implements DialogInterface.OnClickListener {
    final SwitchUserResponseHandler handler;
    final JSONObject result;

    SwitchConfirmListener(SwitchUserResponseHandler handler, JSONObject result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any click delivered here applies the user object through
        // the activity's applySwitchedUser.
        handler.activity.applySwitchedUser(result.optJSONObject("user"), handler.uid, handler.accountType,
                handler.refreshable, handler.stateListener);
    }
}
