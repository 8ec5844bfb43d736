/*
 * Wraps the two personal-info requests for the current account, each posting the device and state
 * token. fetchPersonalInfo builds a PersonalInfo from "result" on code 200 and passes the server's
 * message otherwise. submitPersonalInfo adds device and state to the caller's params and reports
 * success on code 200. Failed requests from either method report a fixed localised message.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PersonalInfo;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoApi {
	
    /**
     * Receives the outcome of a fetch: info is non-null only when success is true, and message is
     * empty on success.
     */
    public interface PersonalInfoFetchCallback {
        public void onFetchResult(boolean success, String message, PersonalInfo info);
    }
    
    /**
     * Receives the outcome of a submit: message is empty on success and holds the server's or a
     * localised error text otherwise.
     */
    public interface PersonalInfoSubmitCallback {
        public void onSubmitResult(boolean success, String message);
    }
    
	/**
     * Fetches the personal info of the current account and passes the result to the callback.
     */
    public void fetchPersonalInfo(Context context, final PersonalInfoFetchCallback callback) {
        
        AsyncHttpClient client = new HttpClient();

        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance()
                .getDevice());
        params.put("state", SdkCore.getInstance()
                .getUserInfo()
                .getState());

        Logger.debug("getPersonalInfo params: " + params);
        client.post(ApiEndpoints.PERSONAL_INFO, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response != null && response.optInt("code") == 200) {
                        // get throws JSONException when "result" is missing or not an object; that
                        // is caught below and only printed.
                        JSONObject result = (JSONObject) response.get("result");
                        PersonalInfo info = new PersonalInfo(result);
                        callback.onFetchResult(true, "", info);
                    } else {
                        // A non-200 reply passes the server's "message" text on with a null info.
                        String message = response.optString("message");
                        callback.onFetchResult(false, message, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The two onFailure overloads cover JSON and non-JSON error bodies; both give the same
            // localised loading-failure text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onFetchResult(false, ResourceUtils.getString("m4399_ope_perfect_info_loading_fail"), null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onFetchResult(false, ResourceUtils.getString("m4399_ope_perfect_info_loading_fail"), null);
            }
        });
    }
    
    /**
     * Submits the given personal info fields of the current account.
     */
    public void submitPersonalInfo(RequestParams params, final PersonalInfoSubmitCallback callback) {
        
        AsyncHttpClient client = new HttpClient();
        
        // Device and state are written into the caller's params object, replacing any values
        // already there under those keys.
        params.put("device", SdkCore.getInstance()
                .getDevice());
        params.put("state", SdkCore.getInstance()
                .getUserInfo()
                .getState());
        
        Logger.debug("submitPersonalInfo params: " + params);
        client.post(ApiEndpoints.SUBMIT_PERSONAL_INFO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                
                // Code 200 is the only success; other codes forward the server's "message".
                if (response != null && response.optInt("code") == 200) {
                    callback.onSubmitResult(true, "");
                } else {
                    String message = response.optString("message");
                    callback.onSubmitResult(false, message);
                }
            }
            // Either failure form reports the same localised submit-failure text.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onSubmitResult(
                        false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onSubmitResult(
                        false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
            }
        });
    }
}
