/*
 * Moves a login kept by an older SDK config into the current user info. migrateOldToken reads
 * "userinfo" from the "yj_sdk_config" preferences, decodes it as URL-safe Base64 and takes its
 * last 32 characters as the old access token. The token is posted with the device id to the
 * exchange endpoint. A code 200 reply whose result has a non-empty state and uid restores the user
 * info and marks the account center as logged in. The old preferences are cleared after a 200
 * reply, or at once when no token can be read.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LegacyTokenExchanger {
	/**
	 * The context comes from OperateCenter's config when the object is created; the constructor
	 * argument is not stored.
	 */
	private Context context = OperateCenter.getInstance().getConfig().getAppContext();
	
	public LegacyTokenExchanger(Context context) {
		super();
	}
	
	public void migrateOldToken() {
		String token = null;
		SharedPreferences preferences = null;
		// A missing key (null string), bad Base64 or a decoded text shorter than 32 characters all
		// throw here and are caught, so token stays null.
		try {
			preferences = context.getSharedPreferences("yj_sdk_config", Context.MODE_PRIVATE);
			String userInfo = preferences.getString("userinfo", null);
			byte[] decoded = Base64.decode(userInfo.getBytes(), Base64.URL_SAFE);
			String plain = new String(decoded);
			// Keeps the trailing 32 characters: a 40-character decoded string gives characters 8
			// to 39.
			token = plain.substring(plain.length() - 32, plain.length());
		} catch (Exception e) {
			Logger.warn("Unable to read old sdk token");
		}
		
		// The exchange is asynchronous, so a readable token's preferences stay in place until the
		// server replies with code 200.
		if (token != null) {
			exchangeToken(token);
		}
		
		if (token == null && preferences != null) {
			// Clear an old token that can't be read; one that can is cleared once exchanged.
			preferences.edit().clear().commit();
		}

	}
	
	private void exchangeToken(String token) {
		AsyncHttpClient client = new HttpClient();
		RequestParams params = new RequestParams();
		params.put("device", SdkCore.getInstance().getDevice());
		params.put("accessToken", token);
		
		Logger.debug("exchangeToken params: " + params);
		client.post(ApiEndpoints.EXCHANGE_TOKEN, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				// Only code 200 counts. The old preferences are cleared after saveUserInfo whether
				// or not it accepted the result.
				if (response != null && response.optInt("code") == 200) {
					JSONObject result = response.optJSONObject("result");
					saveUserInfo(result);
					context.getSharedPreferences("yj_sdk_config", Context.MODE_PRIVATE).edit().clear().commit();
				} else {
					Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response=" + response
							+ "]");
				}
			}
			
			// On a failed request only a log line is written, and the old preferences are kept, so
			// a later migrateOldToken call can try again.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.debug("onSuccess: [ statusCode=" + statusCode + ", errorResponse="
						+ errorResponse + "]");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Logger.debug("onSuccess: [ statusCode=" + statusCode + ", responseString="
						+ responseString + "]");
			}
		});
	}

	/**
	 * Restores the session only when result has both a non-empty state and a non-empty uid;
	 * otherwise nothing changes.
	 */
	private void saveUserInfo(JSONObject result) {
		if (result == null || StringUtils.isEmpty(result.optString("state"))
				|| StringUtils.isEmpty(result.optString("uid"))) {
			return;
		}
		SdkCore.getInstance().getUserInfo().restore(result);
		
		AccountCenterState.setLoggedIn(true);
	}
}
