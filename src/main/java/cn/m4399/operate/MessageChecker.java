/*
 * Three views over one POST to MESSAGE_CHECK. query sends state and device and hands a Receiver
 * the result object, or null on any failure. check, checkUnread and fetch each turn that into
 * their own callback.
 */
package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the server for the player's unread messages (count, and the unread ones as notices), for the
 * floating ball's prompt and red dot and for the user-center header.
 */
public class MessageChecker {

    public void check(final Callback callback) {
        query(new Receiver() {
            @Override
            public void onReceived(JSONObject result) {
                MessageInfo info = new MessageInfo(result);
                // hasMsg is true only for a count above zero; a failed request gives a count of 0.
                callback.onResult(info.count > 0, info);
            }
        });
    }

    public void checkUnread(final ResultCallback callback) {
        query(new Receiver() {
            @Override
            public void onReceived(JSONObject result) {
                int count = new MessageInfo(result).count;
                // The first argument is 1 when no result arrived and 0 otherwise; the message is
                // the count as text, for example "3".
                callback.onResult(new Result(result == null ? 1 : 0, count > 0, String.valueOf(count)));
            }
        });
    }

    /** Tells the listener when there is an unread message (prompt) and the first unread notice. */
    public void fetch(final Listener listener) {
        query(new Receiver() {
            @Override
            public void onReceived(JSONObject result) {
                NoticeItem notice = null;
                // Keeps the first notice flagged as a red dot and ignores later ones.
                for (NoticeItem each : NoticeItem.fromJsonArray(result == null ? null : result.optJSONArray("notices"))) {
                    if (notice == null && each.isRedDot()) notice = each;
                }
                boolean prompt = new MessageInfo(result).count > 0;
                // Nothing is reported when there is neither an unread count nor a red-dot notice.
                if (prompt || notice != null) listener.onMessage(prompt, notice);
            }
        });
    }

    private void query(final Receiver receiver) {
        RequestParams params = new RequestParams();
        // State and device are read from SdkCore at the time the request is built.
        params.put("state", SdkCore.getInstance().getUserInfo().getState());
        params.put("device", SdkCore.getInstance().getDevice());
        new HttpClient().post(ApiEndpoints.MESSAGE_CHECK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply whose code field is not 200 is treated like a failure and delivers null.
                receiver.onReceived(response != null && response.optInt("code") == 200 ? response.optJSONObject("result") : null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // Both failure overloads deliver null, so callers see a single path for errors.
                receiver.onReceived(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                receiver.onReceived(null);
            }
        });
    }

    private interface Receiver {
        void onReceived(JSONObject result);
    }

    public interface Listener {
        void onMessage(boolean isPrompt, NoticeItem notice);
    }

    public interface Callback {
        void onResult(boolean hasMsg, MessageInfo info);
    }
}
