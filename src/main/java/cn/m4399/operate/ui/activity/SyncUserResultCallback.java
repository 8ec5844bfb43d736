/*
 * Completes a user switch after the sync flow finishes, passing the synced JSON and the
 * originating handler's uid, account type and listeners to UserCenterActivity.applySwitchedUser.
 */
package cn.m4399.operate.ui.activity;

import cn.m4399.operate.control.syncuser.SyncUserFlow;

import org.json.JSONObject;

class SyncUserResultCallback implements SyncUserFlow.SyncUserCallback {
    final SwitchUserResponseHandler handler;

    SyncUserResultCallback(SwitchUserResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSynced(JSONObject jsonData) {
        handler.activity.applySwitchedUser(jsonData, handler.uid, handler.accountType, handler.refreshable,
                handler.stateListener);
    }
}
