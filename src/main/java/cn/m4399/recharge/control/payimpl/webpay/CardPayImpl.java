/*
 * Card payment through a web page. A dialog collects a card number and password and stores them on
 * the order, and buildRequestParams sends them on top of the base web-pay parameters as kastr and
 * kapwd. The order page opens in CardPayWebDialog with the inherited callback. handleResult maps
 * the JSON from a captured result URL to a PayResult, and onPayResult may then replace its hint
 * with card text before passing it up.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.BasePayer;
import cn.m4399.operate.CardPayValidator;
import cn.m4399.operate.PayNavigator;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CardPayImpl extends WebPayImpl {

    public CardPayImpl(FragmentActivity c, int channelId) {
        super(c, channelId);

        // Assigned after super so it replaces the DefaultPayValidator that WebPayImpl's
        // constructor sets.
        channel = new CardPayValidator();
    }

    /** Asks the card number (Order.extra) and password (Order.payCode), then goes on as the other channels do. */
    @Override
    public void pay(final Order order, final PayNavigator navigator) {
        // Inflated with no parent because it becomes the dialog's content view; its fields are
        // read only when the user confirms.
        final View form = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout("m4399_rec_dialog_card"), null);
        // Cancel has a null listener, so closing the dialog that way never reaches super.pay and
        // leaves the order unchanged.
        new BaseDialog.Builder(activity).setTitle(getString("m4399_rec_card_input_tips")).setView(form)
                .setNegativeButton(getString("m4399_rec_cancel"), null)
                .setPositiveButton(getString("m4399_rec_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both inputs are trimmed, and an empty field is stored as an empty
                        // string; nothing in this method rejects it.
                        order.setExtra(((EditText) form.findViewById(getId("card_number"))).getText().toString().trim());
                        order.setPayCode(((EditText) form.findViewById(getId("card_password"))).getText().toString().trim());
                        // CardPayImpl.super is needed inside the anonymous listener; a plain super
                        // would refer to the listener's own superclass.
                        CardPayImpl.super.pay(order, navigator);
                    }
                }).create().show();
    }

    @Override
    protected RequestParams buildRequestParams(String userId, Order o) {
        // Card fields are added after the base parameters, so a base key with the same name would
        // be overwritten.
        RequestParams params = super.buildRequestParams(userId, o);
        params.put("kastr", o.getExtra());
        params.put("kapwd", o.getPayCode());
        return params;
    }

    @Override
    public void showPayPage(int id, String url) {
        // Unlike NormalPayImpl, no page id is passed to the dialog; the shared callback receives
        // its events.
        CardPayWebDialog dialog = CardPayWebDialog.newInstance(url);
        dialog.setListener(callback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void handleResult(String result, JSONObject msg) {
        // A null msg skips every branch below and keeps 7001 with an empty hint, which onPayResult
        // then fills with the card error text.
        int code = 7001;
        String hint = "";

        // The check runs on the captured URL, not the JSON; any msg= in it rules out the success
        // branch.
        boolean containMsg = StringUtils.contains(result, "msg=");

        // 有错误信息，并且包含故障代码，才算作充值延迟。
        if (msg != null) {
            // Example: stat=success, order_stat=1 and a URL without msg= give 9000. msg= together
            // with card-99 gives 9001. msg= alone keeps 7001. Anything else gives 0 with an empty
            // hint.
            if (msg.optString("stat").equals("success")
                    && msg.optString("order_stat").equals("1") && !containMsg) {
                code = 9000;
                hint = getPayResultMessage(9000);
            } else if (containMsg && StringUtils.contains(result, "card-99")) {
                code = 9001;
                hint = getPayResultMessage(9001);
            } else if (containMsg) {
                // This hint is always replaced in onPayResult, because the code here stays 7001.
                hint =
                        (!msg.has("msg") || msg.isNull("msg")) ? getPayResultMessage(7001)
                                : msg.optString("msg");
            } else {
                code = 0;
            }
        }

        onPayResult(new PayResult(payType, code, hint, orderId, null));
    }

    @Override
    public void onPayResult(PayResult result) {
        // Runs for every result, including those from the web dialog's callback, so any 9001 or
        // 7001 hint is replaced; other codes keep their own hint.
        if (result.getCode() == 9001) {
            result.setHint(BasePayer.getString("m4399_rec_card_delay_tips"));
        } else if (result.getCode() == 7001) {
            result.setHint(BasePayer.getString("m4399_rec_card_error_tips"));
        }

        super.onPayResult(result);
    }

    /**
     * Lets BasePayer build this payer from an activity and a channel id.
     */
    public static class CardPayFactory implements BasePayer.PayerFactory {
        @Override
        public BasePayer create(FragmentActivity c, int channelId) {
            return new CardPayImpl(c, channelId);
        }
    }
}
