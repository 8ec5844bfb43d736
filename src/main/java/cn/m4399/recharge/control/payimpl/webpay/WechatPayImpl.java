package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.BasePayer;
import cn.m4399.operate.DefaultPayValidator;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RequestTask;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.WebPayListener;
import cn.m4399.operate.PayNotifyRequest;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class WechatPayImpl extends WebPayImpl {
    /**
     * Given to the page dialog in place of the inherited callback, so neither leaving nor a
     * captured URL becomes an immediate PayResult.
     */
    protected WebPayListener wechatCallback = new WebPayListener() {
        @Override
        public void onCaptureAcDisplayUrl(String url) {
            showSmsTimer();
        }

        @Override
        public void onResult(int code, String msg) {
            PayResult result =
                    new PayResult(payType, code, msg, orderId, getSmsHint());
            onPayResult(result);
        }

        @Override
        public void onLeave() {
            showSmsTimer();
        }
    };

    public WechatPayImpl(FragmentActivity c, int channelId) {
        super(c, channelId);

        channel = new DefaultPayValidator();
    }

    @Override
    protected void handleResult(String result, JSONObject msg) {
    }

    private String getSmsHint() {
        // The hint is the resource prefix followed by session.info.smsHintSuffix.
        return BasePayer.getString("m4399_rec_sms_hint_prefix")
                + session.info.smsHintSuffix;
    }

    @Override
    public void showPayPage(int id, String url) {
        GlassPayWebDialog dialog = GlassPayWebDialog.newInstance(url);
        dialog.setListener(wechatCallback);
        dialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }

    private boolean checkWechatAvailable() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));

        try {
            // An absent package throws NameNotFoundException, which shows the same install tip and
            // returns false.
            final PackageInfo info = packageManager.getPackageInfo("com.tencent.mm", 0);

            if (null != info) {
                Logger.debug("Wechat app installed: %s, %s, %s",
                        info.packageName, info.versionName,
                        info.versionCode);

                // An installed package is not enough; the scheme must also resolve to an activity.
                if (canHandleIntent(activity, intent)) {
                    Logger.debug("Support weixin:// protocol");

                    return true;
                } else {
                    // 已安装微信，但无法处理 weixin:// 协议
                    Toast.makeText(activity,
                        ResourceUtils.getStringId("m4399_rec_wx_install_tips"),
                        Toast.LENGTH_LONG).show();
                    Logger.debug("Do not Support weixin:// protocol");

                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("The package %s inquired not exist", "com.tencent.mm");
            Toast.makeText(activity,
                ResourceUtils.getStringId("m4399_rec_wx_install_tips"),
                Toast.LENGTH_LONG).show();
        }

        // Reached when getPackageInfo returns null or throws.
        return false;
    }

    private boolean canHandleIntent(Context context, Intent intent) {
            PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents with the
        // default category.
        List<ResolveInfo> list =
                manager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    // 返回true表示无需再下单
    private boolean tryLocalPay() {
        // Defaults to handled. A stored session result is reported, and a payer that is not ready
        // also skips the order. Only a ready payer with no stored result goes on to order.
        boolean handled = true;

        if (session.hasResult()) {
            onPayResult(session.info.result);
        } else if (isReady()) {
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean needsCoupon() {
        if (tryLocalPay()) {
            return true;
        }

        // A failed check has already shown its toast; true stops the order here.
        if (!checkWechatAvailable()) {
            return true;
        }

        final RequestParams params = buildRequestParams(String.valueOf(this.payType), payOrder);
        final String hint = BasePayer.getString("m4399_rec_on_processing");
        new RequestTask<>(activity,
                new PayNotifyRequest(params),
                new RequestTask.Callback<JSONObject>() {

                    @Override
                    public void onResult(boolean result, int code, String msg, JSONObject body) {
                        if (result) {
                            // order号码
                            orderId = body.optString("order");
                            submitOrder();

                            showPayPage(payType, body.optString("url"));
                        } else {
                            // The params, body and code are reported before the 4002 branch.
                            reportPayError(params, body, code);

                            if (code == 4002) {
                                onPayResult(PayResult.NOT_LOGGED_IN);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                }).execute(hint);

        // Returns true on every path; the outcome arrives through the request callback or the page
        // dialog.
        return true;
    }

    public static class WechatPayFactory implements BasePayer.PayerFactory {
        @Override
        public BasePayer create(FragmentActivity c, int channelId) {
            return new WechatPayImpl(c, channelId);
        }
    }
}
