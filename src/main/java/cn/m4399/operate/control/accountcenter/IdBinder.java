/*
 * Submits a real name and ID number for the signed-in user and, on success, copies the server's
 * verification status into the shared UserInfo. First the name must pass a regex over characters
 * U+4E00 to U+9FA5, before any request is built. Then the device, state, trimmed name, normalized
 * ID number and a top_bar flag are posted to ApiEndpoints.BIND_ID. A code-200 reply updates
 * UserInfo and notifies the login controller. Code 607 or 608 logs the user out and closes the
 * dialog. Any other reply, or a transport failure, reports false through BindCallback.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Dialog;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class IdBinder {

    public interface BindCallback {
        void onResult(boolean result, String msg);
    }

    /**
     * dialog may be null because it is only touched on the 607/608 path. identifyNum must be
     * non-null because it is trimmed without a check.
     */
    public void bindId(final Dialog dialog, String realName, String identifyNum,
            final BindCallback cb) {
        // Only the name is validated locally; the ID number goes to the server without a local
        // check.
        if (!StringUtils.matches("[\u4e00-\u9fa5]+", realName)) {
            cb.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
            return;
        }
        // 收集参数
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUserInfo().getState());
        params.put("real_name", realName.trim());
        // Lowercase x becomes uppercase, e.g. "12345x" is sent as "12345X".
        params.put("id_serial", identifyNum.trim().replace("x", "X"));
        params.put("top_bar", true);

        // 执行请求
        Logger.debug("bindId params: " + params);
        client.post(ApiEndpoints.BIND_ID, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        cb.onResult(false, ResourceUtils.getString("m4399_ope_id_bind_failure"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        cb.onResult(false, ResourceUtils.getString("m4399_ope_id_bind_failure"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        int code = response.optInt("code");
                        if (code == 200) {
                            // The status fields are read only when result.id_info exists. Missing
                            // individual fields fall back to false from optBoolean and 0 from
                            // optInt.
                            if (response.optJSONObject("result") != null
                                    && response.optJSONObject("result").optJSONObject("id_info")
                                    != null) {
                                boolean idChecked;
                                boolean idcardEditable;
                                int idcardState;
                                idChecked = response.optJSONObject("result").optJSONObject("id_info")
                                        .optBoolean("id_checked_real");
                                idcardEditable = response.optJSONObject("result")
                                        .optJSONObject("id_info")
                                        .optBoolean("idcard_editable");
                                idcardState = response.optJSONObject("result")
                                        .optJSONObject("id_info")
                                        .optInt("idcard_state");
                                SdkCore.getInstance().getUserInfo().setIdCheckedReal(idChecked);
                                SdkCore.getInstance().getUserInfo().setIdcardState(idcardState);
                                SdkCore.getInstance().getUserInfo().setIdcardEditable(idcardEditable);
                                // Called after all three UserInfo setters, so whatever
                                // onUserInfoUpdated reads already holds the new values.
                                SdkCore.getInstance().getLoginController().onUserInfoUpdated();
                            }
                            // Success is reported even when id_info is absent; UserInfo is then
                            // left unchanged.
                            cb.onResult(true, "");
                        } else if (code == 607 || code == 608) {
                            // 登录状态失效，退出登录
                            OperateCenter.getInstance().logout();
                            // Runs after OperateCenter's logout and before the dialog is
                            // dismissed; the callback fires only after both logout calls and the
                            // dismissal.
                            SdkCore.getInstance().getLoginController().onLogout();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            cb.onResult(false, ResourceUtils.getString("m4399_ope_error_unlogin"));
                        } else {
                            String msg = response.optString("message");
                            cb.onResult(false, msg);
                        }
                    }
                });
    }
}
