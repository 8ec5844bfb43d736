package cn.m4399.operate.ui.activity;

import android.content.DialogInterface;

import org.json.JSONObject;

class SwitchConfirmListener implements DialogInterface.OnClickListener {
    final SwitchUserResponseHandler handler;
    final JSONObject response;

    SwitchConfirmListener(SwitchUserResponseHandler handler, JSONObject response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.applySwitchedUser(response.optJSONObject("user"), handler.uid, handler.accountType,
                handler.refreshable, handler.stateListener);
    }
}
