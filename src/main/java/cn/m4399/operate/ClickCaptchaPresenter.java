/*
 * Drives a click-captcha flow over HTTP and reports each outcome to a ClickCaptchaView.
 * loadCaptcha fetches the image and prompt and stores the captcha ID. submitClicks sends the
 * clicked points with that ID, and a code 100 reply leads to validateToken, which posts the
 * returned token with the same ID and the device and reports success only on code 200. Because
 * captchaId is shared state, loadCaptcha must succeed before submitClicks. Network failures map to
 * one localized error string, while server rejections pass the server's message through.
 */
package cn.m4399.operate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClickCaptchaPresenter implements Presenter {
  // Async http client
  private HttpClient httpClient = new HttpClient();

  // Captcha ID
  private String captchaId;

  // Captcha view
  private ClickCaptchaView listener;

  public interface ClickCaptchaView {

    // Show the generated captcha bitmap.
    void showCaptcha(Bitmap captcha, String prompt);

    // Get bitmap error.
    void onCaptchaError(String message);

    // Click verification successfully.
    void onVerifySuccess();

    // Click verification failed.
    void onVerifyError(String message);
  }

  public ClickCaptchaPresenter(ClickCaptchaView clickCaptchaView) {
    this.listener = clickCaptchaView;
  }

  public void cancelRequests() {
    // Cancel all running tasks.
    httpClient.cancelAllRequests(true);
  }

  /**
   * Loading the interface bitmaps and prompts etc. from the server.
   */
  public void loadCaptcha(String url) {
    // Connect to server to fetch the bitmap
    httpClient.get(url, new JsonHttpResponseHandler() {
      // This overload fires when the failure carries a JSON body; the String overload below covers
      // bodies that are not JSON, and both report the same network-error text.
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Logger.debug(" errorResponse: " + errorResponse);
        listener.onCaptchaError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Logger.debug(" response: " + response);
        int code = response.optInt("code");

        // Any code other than 100 counts as a rejection, and the server's message is shown as it
        // is.
        if (code == 100) {
          JSONObject captchaObject = response.optJSONObject("result");
          String img = captchaObject.optString("img");
          // The img field holds the bitmap as Base64 text, decoded to bytes and then to a Bitmap.
          byte[] imageBytes = Base64.decode(img, Base64.DEFAULT);
          Bitmap captchaBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

          captchaId = captchaObject.optString("captchaId");
          // The server's text field is inserted into a localized format string to form the prompt
          // shown with the image.
          String prompt = String.format(ResourceUtils.getString("m4399_ope_verify_click_captcha_text"), captchaObject.optString("text"));

          listener.showCaptcha(captchaBitmap, prompt);
        } else {
          listener.onCaptchaError(response.optString("message"));
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Logger.debug(" responseString: " + responseString);
        listener.onCaptchaError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
      }
    });
  }

  /**
   * Submitting the clicked points to the server for verify
   */
  public void submitClicks(List<Pair<Integer, Integer>> points) {
    RequestParams params = new RequestParams();

    params.put("captchaId", captchaId);
    params.put("refer", "sdk");
    params.put("v", buildClickPayload(points));

    Logger.debug(" params: " + params);
    // Submit the clicked points
    httpClient.get(ApiEndpoints.CAPTCHA_CHECK_URL, params, new JsonHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Logger.debug(" errorResponse: " + errorResponse);
        listener.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Logger.debug(" response: " + response);
        int code = response.optInt("code");
        if (code == 100) {
          // Success
          JSONObject resultObject = response.optJSONObject("result");
          // A code 100 reply here is not yet final success; the token it carries must still pass
          // the second check in validateToken.
          validateToken(resultObject.optString("token"));
        } else {
          listener.onVerifyError(response.optString("message"));
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Logger.debug(" responseString: " + responseString);
        listener.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
      }
    });
  }

  /**
   * Validate token to the server
   */
  private void validateToken(String verifyToken) {
    RequestParams params = new RequestParams();

    params.put("captcha_id", captchaId);
    params.put("v_token", verifyToken);
    params.put("device", SdkCore.getInstance().getDevice());
    Logger.debug("validateToken params: " + params);

    // Validate token to server
    httpClient.post(ApiEndpoints.CAPTCHA_TOKEN_URL, params, new JsonHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Logger.debug("validateToken errorResponse: " + errorResponse);
        listener.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Logger.debug("validateToken response: " + response);
        int code = response.optInt("code");
        // This endpoint signals success with code 200, unlike the 100 checked for the other two
        // requests.
        if (code == 200) {
          listener.onVerifySuccess();
        } else {
          listener.onVerifyError(response.optString("message"));
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Logger.debug("validateToken responseString: " + responseString);
        listener.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
      }
    });
  }

  //
  // Utility
  //

  /**
   * Build the clicked points.
   *
   * <pre>
   * <code>
   *  {"w":544,"h":306,"c":[{"x":59,"y":139},{"x":168,"y":101},{"x":281,"y":213}]}
   * </code>
   * </pre>
   */
  private String buildClickPayload(List<Pair<Integer, Integer>> points) {
    // Example: points (59,139) and (168,101) give
    // {"w":544,"h":306,"c":[{"x":59,"y":139},{"x":168,"y":101}]}; w and h are always the fixed
    // values written here.
    StringBuilder sb = new StringBuilder();
    sb.append("{\"w\":544,\"h\":306,\"c\":[");
    for (Pair<Integer, Integer> point : points) {
      sb.append("{\"x\":").append(point.first);
      sb.append(",\"y\":").append(point.second);
      sb.append("},");
    }

    // Each point appends a trailing comma, so when points is not empty the last comma in the
    // builder is the one after the final point, and it is removed before the array is closed.
    int index = sb.lastIndexOf(",");
    sb.replace(index, index + 1, "");
    sb.append("]}");

    return sb.toString();
  }
}
