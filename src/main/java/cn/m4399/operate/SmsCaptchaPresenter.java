/*
 * Drives the picture-captcha step before an SMS code is sent. loadCaptcha fetches a picture and
 * remembers the server's captcha id; verify then sends the typed picture code, that id and the
 * phone number to ask for the SMS. Answer turns a null body or any network failure into one
 * localized error text, so Callback only sees decoded outcomes. verify depends on a prior
 * successful loadCaptcha, since otherwise the captcha id is still empty.
 */
package cn.m4399.operate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The SMS captcha's picture code: loads the picture, then sends the SMS once the picture code is right.
 */
public class SmsCaptchaPresenter {
    private final HttpClient httpClient = new HttpClient();
    private final Callback callback;
    /**
     * Empty until a picture has loaded; each successful load replaces it.
     */
    private String captchaId = "";

    public SmsCaptchaPresenter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Shared with SmsPresenter; needs a loaded user, since the user's state is read through
     * getUserInfo().
     */
    static RequestParams params() {
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUserInfo().getState());
        return params;
    }

    public void loadCaptcha() {
        RequestParams params = params();
        // The current id goes along with each refresh and is still empty on the first request.
        params.put("captcha_id", captchaId);
        httpClient.post(ApiEndpoints.PIC_CODE, params, new Answer() {
            @Override
            void onAnswer(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") == 200 && result != null) {
                    captchaId = result.optString("captcha_id");
                    // The image arrives as Base64 text; BitmapFactory returns null for bytes it
                    // cannot decode, so onCaptchaLoaded can receive null.
                    byte[] image = Base64.decode(result.optString("image"), Base64.DEFAULT);
                    callback.onCaptchaLoaded(BitmapFactory.decodeByteArray(image, 0, image.length));
                } else {
                    callback.onCaptchaLoadFailed(response.optString("message"));
                }
            }

            @Override
            void onError(String message) {
                callback.onCaptchaLoadFailed(message);
            }
        });
    }

    public void verify(String picCode, String phone) {
        RequestParams params = params();
        params.put("phone", phone);
        params.put("captcha_code", picCode);
        params.put("captcha_id", captchaId);
        httpClient.post(ApiEndpoints.SMS_CODE, params, new Answer() {
            @Override
            void onAnswer(JSONObject response) {
                // A server refusal goes to onVerifyFailed, while a network failure goes to
                // onRequestFailed, letting the view tell the two apart.
                if (response.optInt("code") == 200) {
                    callback.onVerified();
                } else {
                    callback.onVerifyFailed(response.optString("message"));
                }
            }

            @Override
            void onError(String message) {
                callback.onRequestFailed(message);
            }
        });
    }

    public void cancel() {
        // Works on this presenter's own client, so requests made by other presenters are not
        // touched.
        httpClient.cancelAllRequests(true);
    }

    public interface Callback {
        void onCaptchaLoaded(Bitmap bitmap);

        void onCaptchaLoadFailed(String message);

        void onRequestFailed(String message);

        void onVerifyFailed(String message);

        void onVerified();
    }

    /** A JSON answer, or the network error text when there is none. */
    abstract static class Answer extends JsonHttpResponseHandler {
        abstract void onAnswer(JSONObject response);

        abstract void onError(String message);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A successful HTTP call without a JSON body counts as a network error.
            if (response == null) {
                onError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            } else {
                onAnswer(response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
        }
    }
}
