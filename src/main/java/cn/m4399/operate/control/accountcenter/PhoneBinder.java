/*
 * Drives phone binding for the signed-in user: fetching a picture captcha, requesting an SMS code,
 * submitting the binding, and checking the server's binding state. getPicCode stores the returned
 * captcha_id on the instance, so a later getSmsCode on the same instance sends it with the typed
 * captcha. bindPhone then sends the phone number with the SMS code, and each of these three calls
 * reports through its own callback. startBindPhone and checkPhoneBindState put their listeners
 * into static fields shared by every instance. As a result, the last registered bind listener also
 * receives bindPhone's success and notifyCancelBind's cancel. Each request sends the device id,
 * and only a "code" of 200 counts as success.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.EventLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBinder {
    /**
     * Starts as a no-op listener, so notifyCancelBind and bindPhone can call it before any
     * startBindPhone. Because it is static, each startBindPhone call replaces it for all
     * instances.
     */
    private static OperateCenter.OnPhoneBindResultListener phoneBindListener = new OperateCenter
            .OnPhoneBindResultListener() {
        @Override
        public void onPhoneBindResult(int state, String resultMsg) {
        }
    };
    /**
     * Set by setCaptchaId or by a successful getPicCode; read by getPicCode and getSmsCode, which
     * send it as captcha_id.
     */
    private String captchaId;
    /**
     * A no-op placeholder that each checkPhoneBindState call replaces. Because it is static, any
     * pending check reports to whichever listener was registered last, from any instance.
     */
    private static OperateCenter.OnCheckPhoneBindStateListener checkBindListener = new OperateCenter
            .OnCheckPhoneBindStateListener() {
        @Override
        public void onCheckPhoneBindState(int state, String resultMsg) {

        }
    };
    /**
     * Holds the Base64 text of the last captcha image as received; only getPicCode reads it.
     */
    private String captchaImage;
    /**
     * Maps a state number to the localized message checkPhoneBindState reports. Keys 1 to 4 are
     * looked up with the server's phone_bound value, -2 stands for an empty or non-200 reply, -1
     * for a transport failure, and 0 for no login. A number without an entry maps to null.
     */
    private Map<Integer, String> stateMessages = new HashMap<Integer,
                String>();
    {
        // Filled by an instance initializer, so every new PhoneBinder looks up all seven strings
        // through ResourceUtils at construction.
        stateMessages.put(1, ResourceUtils.getString(
                "m4399_ope_bind_phone_state_set_bound"));
        stateMessages.put(3, ResourceUtils.getString(
                "m4399_ope_bind_phone_state_no_set_bind"));
        stateMessages.put(4, ResourceUtils.getString(
                "m4399_ope_bind_phone_state_no_set_unbind"));
        stateMessages.put(2, ResourceUtils.getString(
                "m4399_ope_bind_phone_state_set_unbind"));
        stateMessages.put(-2, ResourceUtils.getString(
                "m4399_ope_bind_phone_check_state_failure"));
        stateMessages.put(-1, ResourceUtils.getString(
                "m4399_ope_bind_phone_check_state_failure_network"));
        stateMessages.put(0, ResourceUtils.getString(
                "m4399_ope_no_login"));
    }

    public interface PicCodeCallback {
        void onResult(boolean result, Bitmap image, String msg);
    }

    /**
     * Reports state -3, which has no entry in stateMessages, with its own cancel message to the
     * static bind listener. If startBindPhone was never called, it goes to the no-op listener.
     */
    public static void notifyCancelBind() {
        phoneBindListener.onPhoneBindResult(-3, ResourceUtils.getString("m4399_ope_bind_phone_cancel_bind"));
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    /**
     * Fetches a new picture captcha. On success the callback gets the decoded Bitmap, and
     * captchaId is overwritten with the server's id, which getSmsCode then sends.
     */
    public void getPicCode(final PicCodeCallback callback) {
        // 收集参数
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        UserInfo user = SdkCore.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(user.getState())) {
            params.put("state", user.getState());
        }
        // A captchaId stored by an earlier call or by setCaptchaId is sent along; without one,
        // only device and state go out.
        if (!TextUtils.isEmpty(this.captchaId)) {
            params.put("captcha_id", captchaId);
        }

        // 执行请求
        Logger.debug("getPicCode params: " + params);
        client.post(ApiEndpoints.PIC_CODE, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        callback.onResult(false, null,
                                ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        callback.onResult(false, null,
                                ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response != null && response.optInt("code") == 200) {
                                // get throws JSONException when "result" is absent. The catch
                                // below only prints the exception, so that reply reaches neither
                                // branch of the callback.
                                JSONObject resultJson = (JSONObject) response.get("result");
                                // Stored before decoding, so getSmsCode uses this id even if the
                                // image cannot be shown.
                                PhoneBinder.this.captchaId = resultJson.optString("captcha_id");
                                PhoneBinder.this.captchaImage = resultJson.optString("image");

                                byte[] imageBytes = Base64.decode(captchaImage, Base64.DEFAULT);
                                // BitmapFactory returns null for bytes that are not a decodable
                                // image, so a success callback can carry a null image.
                                Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0,
                                        imageBytes.length);
                                callback.onResult(true, image, "");
                            } else {
                                String msg = response != null ? response.optString("message")
                                        : ResourceUtils.getString("m4399_ope_get_pic_code_failure");
                                callback.onResult(false, null, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public interface SmsCodeCallback {
        void onResult(boolean result, String msg);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own message: length, then
     * leading digit, then captcha text, all before any request. phone and pictureCaptcha must both
     * be non-null because they are trimmed without a check.
     */
    public void getSmsCode(String phone, final String pictureCaptcha,
            final SmsCodeCallback callback) {
        // Length is measured after trimming: " 12345678901 " passes as 11 characters, while
        // "1234567890" fails.
        if (phone.trim().length() != 11) {
            callback.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_phone_wrong_length"));
            return;
        }
        if (!phone.trim().startsWith("1")) {
            callback.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"));
            return;
        }
        // Trimmed first, so a captcha made only of spaces counts as empty.
        if (TextUtils.isEmpty(pictureCaptcha.trim())) {
            callback.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_phone_no_null_code"));
            return;
        }

        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("phone", phone.trim());
        params.put("captcha_code", pictureCaptcha.trim());
        // Relies on an earlier getPicCode or setCaptchaId on this instance; the typed captcha_code
        // is sent against this id.
        params.put("captcha_id", captchaId);
        UserInfo user = SdkCore.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(user.getState())) {
            params.put("state", user.getState());
        }

        Logger.debug("getPicCode params: " + params);
        client.post(ApiEndpoints.SMS_CODE, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        callback.onResult(false,
                                ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        callback.onResult(false,
                                ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null && response.optInt("code") == 200) {
                            // The success message is a local string, not the server's.
                            callback.onResult(true, ResourceUtils.getString("m4399_ope_sms_msg_has_sent"));
                        } else {
                            String msg = response != null ? response.optString("message")
                                    : ResourceUtils.getString("m4399_ope_get_sms_code_failure");
                            callback.onResult(false, msg);
                        }
                    }
                });
    }

    public interface BindPhoneCallback {
        void onResult(boolean result, String msg);
    }

    /**
     * Applies the same phone checks as getSmsCode, then requires a non-blank SMS code; no captcha
     * id is sent here.
     */
    public void bindPhone(final String phone, String smsCode, final BindPhoneCallback callback) {
        if (phone.trim().length() != 11) {
            callback.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_phone_wrong_length"));
            return;
        }
        if (!phone.trim().startsWith("1")) {
            callback.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"));
            return;
        }
        if (TextUtils.isEmpty(smsCode.trim())) {
            callback.onResult(false,
                    ResourceUtils.getString("m4399_ope_bind_phone_sms_code_no_null"));
            return;
        }

        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("phone", phone.trim());
        params.put("sms_code", smsCode.trim());
        UserInfo user = SdkCore.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(user.getState())) {
            params.put("state", user.getState());
        }

        Logger.debug("bindPhone params: " + params);

        client.post(ApiEndpoints.BIND_PHONE, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        callback.onResult(false,
                                ResourceUtils.getString("m4399_ope_bind_phone_failure"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        callback.onResult(false,
                                ResourceUtils.getString("m4399_ope_bind_phone_failure"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null && response.optInt("code") == 200) {
                            // Sets the shared UserInfo's phoneBound to 1 before notifying, so a
                            // later startBindPhone on any instance answers with the already-bound
                            // message instead of opening a screen.
                            SdkCore.getInstance().getUserInfo().setPhoneBound(1);
                            callback.onResult(true,
                                    ResourceUtils.getString("m4399_ope_bind_phone_success"));
                            // Success goes to two places: first the per-call callback, then the
                            // static listener registered by startBindPhone.
                            phoneBindListener.onPhoneBindResult(1,
                                    ResourceUtils.getString("m4399_ope_bind_phone_success"));
                        } else if (response != null && (response.optInt("code") == 607
                                || response.optInt("code") == 608)) {
                            callback.onResult(false,
                                    ResourceUtils.getString("m4399_ope_error_unlogin"));
                        } else {
                            String msg = response != null ? response.optString("message")
                                    : ResourceUtils.getString("m4399_ope_bind_phone_failure");
                            callback.onResult(false, msg);
                        }
                    }
                });
    }

    /**
     * Registers listener as the static bind listener, then answers from the cached UserInfo
     * without a request. phoneBound values 1, 3 and 4 go straight to the listener. Any other
     * value, such as -2 stored by checkPhoneBindState, opens the home screen. Without a state or
     * login, the listener gets state 0.
     */
    public void startBindPhone(Context context, OperateCenter.OnPhoneBindResultListener listener) {
        phoneBindListener = listener;

        UserInfo userInfo = SdkCore.getInstance().getUserInfo();
        // Needs both a non-empty state and AccountCenterState.isLoggedIn; if either is missing,
        // the result is state 0.
        if (!TextUtils.isEmpty(userInfo.getState()) && AccountCenterState.isLoggedIn()) {
            if (userInfo.getPhoneBound() == 1) {
                phoneBindListener.onPhoneBindResult(1,
                        ResourceUtils.getString("m4399_ope_bind_phone_has_bound"));
            } else if (userInfo.getPhoneBound() == 3) {
                phoneBindListener.onPhoneBindResult(3,
                        ResourceUtils.getString("m4399_ope_bind_phone_no_set_bound"));

            } else if (userInfo.getPhoneBound() == 4) {
                phoneBindListener.onPhoneBindResult(4,
                        ResourceUtils.getString("m4399_ope_bind_phone_no_set_unbound"));
            } else {
                // 启动绑定手机界面
                ActivityLauncher.openHome(context);
            }
        } else {
            phoneBindListener.onPhoneBindResult(0,
                    ResourceUtils.getString("m4399_ope_no_login"));
        }
    }

    /**
     * Registers the listener, then asks the server for the current binding state. A valid answer
     * is stored in UserInfo.phoneBound, which startBindPhone later reads. The listener receives
     * the phone_bound value on a code-200 reply, -2 on an empty or non-200 reply, -1 on a
     * transport failure, and 0 without login.
     */
    public void checkPhoneBindState(OperateCenter.OnCheckPhoneBindStateListener listener) {
        checkBindListener = listener;
        String state = SdkCore.getInstance().getUserInfo().getState();

        if (TextUtils.isEmpty(state) || !AccountCenterState.isLoggedIn()) {
            checkBindListener.onCheckPhoneBindState(0, stateMessages.get(0));
            return;
        }
        // 收集参数
        AsyncHttpClient client = new HttpClient();
        UserInfo userInfo = SdkCore.getInstance().getUserInfo();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("device", SdkCore.getInstance().getDevice());
        requestParams.put("state", userInfo.getState());
        // suid is added only when the SDK config enables it.
        if (SdkCore.getInstance().getConfig().isSuidEnabled()) {
            requestParams.put("suid", SdkCore.getInstance().getUserInfo().getSuid());
        }
        requestParams.put("top_bar", 1);
        Logger.debug(
                "checkBindPhoneState: {" + ApiEndpoints.CHECK_PHONE_BIND_STATE + ", " + requestParams + "}");
        // 执行请求
        client.post(ApiEndpoints.CHECK_PHONE_BIND_STATE, requestParams,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug(
                                "checkBindPhoneState, onSuccess: [ statusCode=" + statusCode
                                        + ", response=" + response + "]");
                        // A success call without a JSON object is logged as a
                        // "login.web.request_url" event with the sent params and status code, then
                        // reported as -2.
                        if (response == null) {
                            JSONObject eventObj = new JSONObject();
                            try {
                                eventObj.put("params", requestParams.toString());
                                RequestParams responseInfo = new RequestParams();
                                responseInfo.put("statusCode", statusCode);

                                eventObj.put("response", responseInfo.toString());
                                EventLogger.log("login.web.request_url", eventObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            checkBindListener.onCheckPhoneBindState(-2,
                                    stateMessages.get(-2));
                        } else {
                            // code is read as a string and parsed, so both 200 and "200" succeed;
                            // anything that cannot be parsed becomes 0 and falls through to -2.
                            int code = StringUtils.parseInt(response.optString("code"), 0);
                            JSONObject result = response.optJSONObject("result");

                            if (200 == code && result != null) {
                                // A missing phone_bound defaults to -2, which is stored in
                                // UserInfo and reported with the check-failure message.
                                int phoneBound = result.optInt("phone_bound", -2);
                                SdkCore.getInstance().getUserInfo().setPhoneBound(phoneBound);

                                // The message is looked up by the server's value, so any value
                                // outside -2 to 4 arrives with a null message.
                                checkBindListener.onCheckPhoneBindState(phoneBound,
                                        stateMessages.get(phoneBound));
                            } else {
                                checkBindListener.onCheckPhoneBindState(-2,
                                        stateMessages.get(-2));
                            }
                        }
                    }

                    // Both failure overloads log the request params, the status code and any
                    // throwable under the same event name, and both report -1. This overload
                    // covers bodies that were not parsed as a JSON object.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        JSONObject eventObj = new JSONObject();
                        try {
                            eventObj.put("params", requestParams.toString());
                            RequestParams responseInfo = new RequestParams();
                            responseInfo.put("statusCode", statusCode);
                            if (throwable != null) {
                                responseInfo.put("throwable", throwable.toString());
                            }
                            eventObj.put("response", responseInfo.toString());
                            EventLogger.log("login.web.request_url", eventObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.debug(
                                "checkBindPhoneState, onFailure: [ statusCode=" + statusCode
                                        + ", responseString=" + responseString + "]");
                        checkBindListener.onCheckPhoneBindState(-1, stateMessages.get(-1));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        Logger.debug(
                                "checkBindPhoneState, onFailure: [ statusCode=" + statusCode
                                        + ", response=" + response + "]");
                        JSONObject eventObj = new JSONObject();
                        try {
                            eventObj.put("params", requestParams.toString());
                            RequestParams responseInfo = new RequestParams();
                            responseInfo.put("statusCode", statusCode);
                            // The JSON overload also records the error body when one was parsed.
                            if (response != null) {
                                responseInfo.put("errorResponse", response.toString());
                            }
                            if (throwable != null) {
                                responseInfo.put("throwable", throwable.toString());
                            }
                            eventObj.put("response", responseInfo.toString());
                            EventLogger.log("login.web.request_url", eventObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        checkBindListener.onCheckPhoneBindState(-1, stateMessages.get(-1));
                    }
                });
    }
}
