/*
 * Base for payers that pay through a web page. needsCoupon sends the order request and, on
 * success, takes the order id from the returned URL, submits the order and calls showPayPage. The
 * subclass dialogs report through callback in three ways: a direct code, a leave as 9002, or a
 * captured ac=display URL. loadAcDisplayUrl fetches that URL as JSON and passes it to the
 * subclass's handleResult. Each result built here carries the payType and the orderId set when the
 * order was placed.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.BasePayer;
import cn.m4399.operate.DefaultPayValidator;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RequestTask;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.WebPayNotifyRequest;
import cn.m4399.operate.WebPayListener;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebPayImpl extends BasePayer {

    /**
     * Created when a display URL fetch starts and dismissed in that fetch's onFinish.
     */
    protected FtnnProgressDialog progressDialog;

    /**
     * Shared with subclass dialogs through setListener. Each method turns its event into a
     * PayResult with the current payType and orderId, except onCaptureAcDisplayUrl, which starts a
     * fetch.
     */
    protected WebPayListener callback = new WebPayListener() {
        @Override
        public void onCaptureAcDisplayUrl(String url) {
            loadAcDisplayUrl(url);
        }

        @Override
        public void onResult(int code, String msg) {
            PayResult result = new PayResult(payType, code, msg, orderId, "");
            onPayResult(result);
        }

        @Override
        public void onLeave() {
            PayResult result =
                    new PayResult(payType, 9002,
                            ResourceUtils.getString("m4399_rec_result_leave_wap"), orderId, "");
            onPayResult(result);
        }
    };

    public WebPayImpl(FragmentActivity c, int channelId) {
        super(c, channelId);

        // Subclasses that need another validator assign it after calling this constructor.
        channel = new DefaultPayValidator();
    }

    protected void loadAcDisplayUrl(String url) {
        Logger.info("WebPayImpl, onCaptureAcDisplayUrl: " + url);
        // Makes a new client for each captured URL; the handler expects a JSON object response.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.info("onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                // Both failure overloads end in 3003, so a failed fetch yields one result
                // whichever form the error takes.
                reportFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.info("onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                reportFailure();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = FtnnProgressDialog.createAndShow(activity, BasePayer.getString("m4399_rec_on_parsing_result"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.info("onCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // url, not the body, is passed as the result string, so the subclasses' msg= and
                // card-99 checks look at the captured URL.
                handleResult(url, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows success or failure, so the progress dialog closes either way.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            private void reportFailure() {
                PayResult result = new PayResult(payType, 3003,
                        PayResult.resolveMessage(3003), orderId, null);
                onPayResult(result);
            }
        });
    }

    @Override
    public boolean needsCoupon() {
        // When the base class already handles the order, no web order is placed.
        if (super.needsCoupon()) {
            return true;
        }

        final RequestParams params =  buildRequestParams(String.valueOf(this.payType), payOrder);
        final String hint = ResourceUtils.getString("m4399_rec_on_processing");
        new RequestTask<String>(activity,
                new WebPayNotifyRequest(params),
                new RequestTask.Callback<String>() {
                    @Override
                    public void onResult(boolean result, int code, String msg, String url) {
                        if (result) {
                            // The id is the text between order= and the next &; for example,
                            // ...?order=123&a=1 gives 123.
                            orderId = StringUtils.substringBetween(url, "order=", "&");
                            // The order is submitted with its new id before the page opens.
                            submitOrder();
                            showPayPage(payType, url);
                        } else {
                            // On failure, the request params plus status, message and URL go to
                            // the pay.order event.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("params", params.toString());
                                RequestParams info = new RequestParams();
                                info.put("statusCode", code);
                                info.put("errorResponse", msg);
                                info.put("url", url);
                                json.put("response", info.toString());

                                // 上报
                                EventLogger.report("pay.order", json);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // 4002 becomes PayResult.NOT_LOGGED_IN; any other failure passes msg
                            // to showOrderError.
                            if (code == 4002) {
                                onPayResult(PayResult.NOT_LOGGED_IN);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                }).execute(hint);

        // Returns true on every path; the outcome arrives later through the request callback or
        // the page.
        return true;
    }

    public abstract void showPayPage(int id, String url);

    protected abstract void handleResult(String result, JSONObject msg);
}
