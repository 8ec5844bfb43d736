/*
 * Checks the SMS code for a phone number: verify shows the loading state, posts the code together
 * with the shared device and user parameters, and reports success or the server's or network's
 * message to the SmsView.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The SMS captcha: checks the code the SMS brought for the phone number.
 */
public class SmsPresenter {
    private final HttpClient httpClient = new HttpClient();
    private final SmsView view;

    public SmsPresenter(SmsView view) {
        this.view = view;
    }

    public void verify(String code, String phone) {
        RequestParams params = SmsCaptchaPresenter.params();
        params.put("phone", phone);
        params.put("sms_code", code);
        view.showLoading();
        httpClient.post(ApiEndpoints.SMS_CAPTCHA_CHECK, params, new SmsCaptchaPresenter.Answer() {
            @Override
            void onAnswer(JSONObject response) {
                // hideLoading runs on both the answer and error paths, so once a request completes
                // the loading state is always cleared.
                view.hideLoading();
                if (response.optInt("code") == 200) {
                    view.onVerifySuccess();
                } else {
                    view.showError(response.optString("message"));
                }
            }

            @Override
            void onError(String message) {
                view.hideLoading();
                view.showError(message);
            }
        });
    }

    /**
     * Call when the view goes away so pending answers stop reaching it.
     */
    public void detach() {
        httpClient.cancelAllRequests(true);
    }

    public interface SmsView {
        void showError(String message);

        void showLoading();

        void onVerifySuccess();

        void hideLoading();
    }
}
