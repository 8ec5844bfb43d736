/*
 * Drives a three-request image captcha flow over HTTP and reports each outcome to a
 * BlockCaptchaView. loadCaptcha fetches the images and stores the captcha id the server returns.
 * submitCode sends the user's encoded answer with that id, and on a pass validateToken posts the
 * returned token with the same id and the device for a final check. captchaId is the state shared
 * by the three requests, so a load must succeed before a submit means anything. Failures surface
 * as onCaptchaError while loading and as onVerifyError afterwards.
 */
package cn.m4399.operate;

import cn.m4399.operate.ui.widget.captcha.CaptchaImage;
import cn.m4399.operate.ui.widget.captcha.CaptchaImageFactory;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.ParamEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class BlockCaptchaPresenter implements Presenter {

    /**
     * One client for every request of this presenter, so that cancelRequests can cancel them all
     * together.
     */
    private HttpClient httpClient = new HttpClient();

    /**
     * Receives every result of loading and verifying, for as long as the presenter lives.
     */
    private BlockCaptchaView callback;

    /**
     * Set only by a load that returns code 100, and sent back by both later requests; null before
     * the first such load.
     */
    String captchaId;

    public BlockCaptchaPresenter(BlockCaptchaView callback) {
        this.callback = callback;
    }

    @Override
    public void loadCaptcha(String url) {
        // The two onFailure overloads cover failures whose body parsed as JSON and failures whose
        // body arrived as plain text; both give the view the same localized network-error text.
        httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("validate errorResponse: " + errorResponse);
                callback.onCaptchaError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug(" response: " + response);

                // Success is signalled by code 100 in the JSON body, not by the HTTP status; any
                // other code passes the server's own message to the view.
                if (response.optInt("code") == 100) {
                    JSONObject data = response.optJSONObject("result");
                    CaptchaImage image = CaptchaImageFactory.create(data.optString("img"),
                            data.optString("img2"));
                    // Stored before onCaptchaLoaded is called, so a submit triggered straight from
                    // that callback already sends the new id.
                    captchaId = data.optString("captchaId");

                    callback.onCaptchaLoaded(image);

                } else {
                    callback.onCaptchaError(response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("validate responseString: " + responseString);
                callback.onCaptchaError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

    /**
     * code is the user's answer as an integer and is wrapped as a JSON object under key x, so 57
     * becomes {"x":57}, which is then encoded by ParamEncoder and sent as v.
     */
    public void submitCode(int code) {
        String encoded = ParamEncoder.encode(String.format("{\"x\":%d}", code));

        RequestParams params = new RequestParams();
        params.put("refer", "sdk");
        params.put("captchaId", captchaId);
        params.put("v", encoded);

        Logger.debug(" params: " + params);

        httpClient.get(ApiEndpoints.CAPTCHA_CHECK_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("validate errorResponse: " + errorResponse);
                callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("validate response: " + response);

                // The check step also uses code 100, but a pass does not notify the view yet; the
                // token is handed on to validateToken.
                if (response.optInt("code") == 100) {
                    JSONObject data = response.optJSONObject("result");

                    validateToken(data.optString("token"));
                } else {
                    callback.onVerifyError(response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("validate responseString: " + responseString);
                callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

    /**
     * Final step and the only place onVerified is called; it posts the token from the check step
     * together with the captcha id and the device.
     */
    private void validateToken(String token) {
        RequestParams params = new RequestParams();
        params.put("captcha_id", captchaId);
        params.put("v_token", token);
        params.put("device", SdkCore.getInstance().getDevice());

        Logger.debug("validateToken params: " + params);

        httpClient.post(ApiEndpoints.CAPTCHA_TOKEN_VALIDATE_URL, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Logger.debug("validateToken errorResponse: " + errorResponse);
                        callback
                                .onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("validateToken response: " + response);

                        // Unlike the load and check requests, this endpoint signals success with
                        // code 200.
                        if (response.optInt("code") == 200) {
                            callback.onVerified();
                        } else {
                            callback.onVerifyError(response.optString("message"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.debug("validateToken responseString: " + responseString);
                        callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                    }
                });
    }

    @Override
    public void cancelRequests() {
        // Cancels every request started through this presenter's client, passing true through to
        // the client.
        httpClient.cancelAllRequests(true);
    }

    /**
     * Callbacks for the two phases: onCaptchaLoaded and onCaptchaError answer loadCaptcha,
     * onVerified and onVerifyError answer submitCode.
     */
    public interface BlockCaptchaView {
        void onCaptchaLoaded(CaptchaImage data);

        void onCaptchaError(String message);

        void onVerified();

        void onVerifyError(String message);
    }
}
