/*
 * Reports a statistics event to the server at most once per calendar day, tracking success in SDK
 * storage under a key built from the date and event id. reportEvent marks the event as reported
 * before sending, and the response callbacks set the flag to true on code 200 or back to false on
 * any failure. A failed report can therefore be retried later the same day. Requests are signed
 * through RequestSigner.
 */
package cn.m4399.operate;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResultNotifier {
    public static void reportEvent(int eventId) {
        // A stored true for today skips the request, and another call made while a request is
        // still in flight is skipped too.
        if (hasReportedToday(eventId)) return;

        // Marking the event as reported before the request stops duplicate sends from calls made
        // while it is still pending.
        saveReportStatus(eventId, true);

        HttpClient client = new HttpClient();
        client.post(ApiEndpoints.STATISTICS_URL, buildParams(eventId),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("requestStatistics, onSuccess: [ statusCode="
                                + statusCode + ", response=" + response + "]");
                        // A null body or a body whose "code" is not 200 counts as a failure, even
                        // with a successful HTTP status.
                        if (response == null || response.optInt("code") != 200) {
                            saveReportStatus(eventId, false);
                        } else {
                            saveReportStatus(eventId, true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseBody, java.lang.Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Logger.debug("requestStatistics, onFailure: event_id=" + eventId);
                        saveReportStatus(eventId, false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        Logger.debug("requestStatistics, onFailure: event_id=" + eventId);
                        saveReportStatus(eventId, false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });

    }

    private static RequestParams buildParams(int eventId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", "" + eventId);
        params.put("device", SdkCore.getInstance().getDevice());
        return RequestSigner.buildSignedParams(params, ApiEndpoints.STATISTICS_URL);
    }

    public static boolean hasReportedToday(int eventId) {
        Calendar calendar = Calendar.getInstance();
        String prefix = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH)
                + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero. For event 7 on the 5th of March, the key is
        // "<year>-2-5-7". Keys from earlier days are never read again, so each new day starts
        // unreported.
        String reported = SdkCore.getInstance().getStoredString(prefix + "-" + eventId, "false");
        return Boolean.parseBoolean(reported);
    }

    private static void saveReportStatus(int eventId, boolean isSuccess) {
        Calendar calendar = Calendar.getInstance();
        // The date is taken again when this runs. A callback that arrives after midnight writes to
        // the new day's key, not to the key checked when the request started.
        String prefix = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH)
                + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        SdkCore.getInstance().storeString(prefix + "-" + eventId, "" + isSuccess);
    }
}
