/*
 * Runs one BaseRequest as an asynchronous POST and unpacks its JSON reply into a success flag, a
 * code, a message and parsed data. An optional progress dialog stays up while the request runs.
 * Each request ends in finish, which closes the dialog, tells the request its outcome and then
 * calls the callback, always in that order.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发出一个 BaseRequest（POST），拆开应答 {code, message, data}：code 200 为成功，data 交给 parseResponse。
 * DEFAULT_MODE 不显示进度框，execute(hint) 显示。
 */
public class RequestTask<T> {
    public static final int DEFAULT_MODE = 0;
    public static final int PROGRESS_MODE = 1;

    private final Context context;
    private final BaseRequest<T> request;
    private final Callback<T> callback;

    public interface Callback<T> {
        void onResult(boolean ok, int code, String msg, T data);
    }

    public RequestTask(Context context, BaseRequest<T> request, Callback<T> callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public void execute(String hint) {
        execute(PROGRESS_MODE, hint);
    }

    public void execute(int mode, String hint) {
        // The dialog exists only in PROGRESS_MODE; in DEFAULT_MODE progress stays null and finish
        // skips dismissing it.
        final FtnnProgressDialog progress = mode == PROGRESS_MODE
                ? FtnnProgressDialog.createAndShow(context, hint) : null;
        Logger.debug("RequestTask: %s %s", request.url, request.params);
        new AsyncHttpClient().post(request.url, request.params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The body's code takes precedence and the HTTP status is only the default, so
                // HTTP 200 with body code 500 counts as a failure, and a body with no code at all
                // counts as success.
                int code = response.optInt("code", statusCode);
                // Uses "message" first and falls back to "msg", which gives "" when both are
                // missing.
                String msg = response.optString("message", response.optString("msg"));
                // parseResponse runs even when the code isn't 200, and it receives null when there
                // is no "data" object.
                finish(code == 200, code, msg, request.parseResponse(response.optJSONObject("data")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(statusCode);
            }

            // Both failure shapes report the HTTP status with a generic communication error
            // message and null data.
            private void fail(int statusCode) {
                finish(false, statusCode, ResourceUtils.getString("m4399_rec_result_server_communication_error"), null);
            }

            private void finish(boolean ok, int code, String msg, T data) {
                if (progress != null) {
                    progress.dismiss();
                }
                // onFinish is passed the inverse of ok, so true here means the request failed.
                request.onFinish(!ok, code);
                callback.onResult(ok, code, msg, data);
            }
        });
    }
}
