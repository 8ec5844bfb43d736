/*
 * Opens a QQ chat with customer service after a short delay that can be cancelled, and reports the
 * closing of an alert to the server. openQq takes the QQ number from the user's service QQ, or
 * from the service info when that is empty. It then shows a progress dialog and posts openQqTask
 * on the handler to run after 2000 ms. The task acts only while that dialog is still showing, so
 * cancelling the dialog both removes the task and turns any late run into a no-op. closeAlert
 * posts the device and user state and, on a 200 reply, marks the user's alert closed before
 * reporting through ResultCallback.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class QqChatOpener {
	private Context context;
	private String qqNumber;
	private FtnnProgressDialog loadingDialog;
	/**
	 * Runs on the handler's thread. It relies on context, qqNumber and loadingDialog having been
	 * set by openQq.
	 */
	Runnable openQqTask = new Runnable() {

		@Override
		public void run() {
			// If the dialog was cancelled or already dismissed, the task exits without opening QQ.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;

				if (NetworkUtils.isQqAvailable(context)) {
					try {
                        // When the user has a service QQ, this builds the mqqwpa chat URI from
                        // qqNumber. Otherwise the chat URL from the service info is used as it is.
                        String url = !TextUtils.isEmpty(SdkCore.getInstance().getUser().getServiceQq()) ?
                                "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber :
                                SdkCore.getInstance().getServiceInfo().getQqChatUrl();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
						// Any exception while parsing or starting the activity, such as no app
						// handling the URI, shows the install-QQ hint.
						ToastUtils.show(
								context,
								ResourceUtils
								.getString("m4399_ope_warn_install_qq"));
					}
				} else {
					ToastUtils.show(context,
							ResourceUtils.getString("m4399_ope_warn_install_qq"));
				}
			}
		}
	};
	/**
	 * Bound to the Looper of the thread that constructs this object, which is where openQqTask
	 * will run.
	 */
	private Handler handler = new Handler();

    public void openQq(Context context){
        this.context = context;
        // 获取qq号
        qqNumber = TextUtils.isEmpty(SdkCore.getInstance().getUser().getServiceQq()) ?
                SdkCore.getInstance().getServiceInfo().getQq() :
                SdkCore.getInstance().getUser().getServiceQq();
        // When both sources are empty there is no number to chat with, so only a toast is shown.
        if (TextUtils.isEmpty(qqNumber)) {
            ToastUtils.show(context,
                    ResourceUtils.getString("m4399_ope_no_client_qq"));
        } else {
            loadingDialog = FtnnProgressDialog.createAndShow(context,
                    ResourceUtils.getString("m4399_ope_opening_qq"));
            loadingDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    // removeCallbacksAndMessages(null) also clears anything else queued on this
                    // handler.
                    handler.removeCallbacks(openQqTask);
                    handler.removeCallbacksAndMessages(null);
                }
            });
            // The 2000 ms delay leaves a window in which the cancel listener can remove the task.
            handler.postDelayed(openQqTask, 2000);
        }
    }

    /**
     * 关闭弹窗
     *
     * @param callback
     */
    public void closeAlert(final ResultCallback callback) {
        // callback is invoked without a null check on every path, so it must not be null.
        AsyncHttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUser().getState());
        Logger.log("closeAlert params: " + params);

        client.post(ApiEndpoints.URL_CLOSE_ALERT, params, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null or non-200 reply counts as failure. The server's message is passed on
                // when a reply exists; otherwise the generic submit-fail text is used.
                if (response == null || response.optInt("code") != 200) {
                    String msg = response != null ? response.optString("message")
                            : ResourceUtils.getString("m4399_ope_perfect_info_submit_fail");
                    callback.onResult(false, msg);
                } else {
                    // The local alert flag is set only after the server confirms with code 200.
                    SdkCore.getInstance().getUser().setAlertClosed(1);
                    callback.onResult(true, "");
                }
            }

            // Both failure overloads report the same generic message, whichever one the library
            // calls for the body it received.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_perfect_info_submit_fail"));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    public interface ResultCallback {
        public void onResult(boolean result, String msg);
    }
}
