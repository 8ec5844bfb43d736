/*
 * Keeps per-user countdowns for delayed coupons and shows a hint banner when one runs out.
 * requestDelay loads the coupon list, then startCountdown rebuilds the seconds-left map from each
 * coupon's delay. Saved values override those delays, and a once-a-second chain of message 1106
 * starts on a main-looper Handler. Each tick decrements only while the app is in the background,
 * saves the map under the user's DELAY-COUPON key, and shows the banner once per coupon that
 * reached zero. The chain stops once every count is zero.
 */
package cn.m4399.operate.control.coupon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.m4399.operate.AppStateUtils;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.Result;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RequestSigner;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ui.widget.HintBannerView;
import cn.m4399.recharge.model.Coupon;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelayCouponManager {
    /**
     * Filled only by a successful requestDelay response, and cleared at the start of each one.
     */
    private ArrayList<Coupon> delayCoupons = new ArrayList<>();
    /**
     * Seconds left per coupon, keyed "<userId>-<serial>" with Integer values; rebuildCounts
     * replaces the whole object.
     */
    private JSONObject delayCounts = new JSONObject();
    /**
     * Keys already announced by the banner, so a zero count shows it only once until the next
     * requestDelay clears this list.
     */
    private ArrayList<String> notifiedKeys = new ArrayList<>();

    private void decrementCounts() {
        try {
            Iterator<String> iterator = delayCounts.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Integer count = (Integer) delayCounts.get(key);
                // Counts stop at zero instead of going negative, which hasExpiredCoupon and
                // maxRemaining rely on.
                if (count > 0) {
                    delayCounts.put(key, --count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void scheduleTick() {
        int maxRemaining = maxRemaining();
        // Example: counts {a: 2, b: 0} give 2, so the next tick is posted one second later; when
        // all counts are 0, any pending tick is removed and the chain ends.
        if (maxRemaining > 0) {
            Message message = handler.obtainMessage(1106);
            handler.sendMessageDelayed(message, 1000L);
        } else {
            cancelTick();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // While the app is in the foreground the countdown is paused: nothing is decremented,
            // but the tick keeps being rescheduled every second.
            boolean isForegroundState = !AppStateUtils.isInBackground();
            if (isForegroundState) {
                // only reschedule counter.
                scheduleTick();
            } else {
                if (msg.what == 1106) {
                    decrementCounts();
                    // Saving on every tick lets a later restoreCounts resume from the last second
                    // reached.
                    saveDelayCounts();
                    Logger.debug("current remain delays:" + delayCounts.toString());
                    boolean shouldShowBanner = hasExpiredCoupon();
                    if (shouldShowBanner) {
                        HintBannerView.show();
                    }
                    scheduleTick();
                }
            }
            super.handleMessage(msg);
        }
    };

    private int maxRemaining() {
        // Starting at 0 makes an empty map report nothing left to count.
        int max = 0;
        try {
            Iterator<String> iterator = delayCounts.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Integer value = (Integer) delayCounts.get(key);
                max = Math.max(value, max);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * 是否存在过期coupon
     *
     * @return true
     * -- have unnotified Coupon
     * false
     * -- have no Coupon or has notified Coupon,
     */
    private boolean hasExpiredCoupon() {
        // Every newly zero key is recorded as notified, so a second call returns false for the
        // same keys.
        boolean flag = false;
        Iterator<String> iterator = delayCounts.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                Integer count = (Integer) delayCounts.get(key);
                // if coupon is expired and not notified,show it
                if (count == 0 && !notifiedKeys.contains(key)) {
                    flag = true;
                    notifiedKeys.add(key);//current coupon is notified
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    private SdkCore dataStore() {
        return SdkCore.getInstance();
    }

    private void rebuildCounts() {
        delayCounts = new JSONObject();
        for (Coupon coupon : delayCoupons) {
            // The serial is prefixed by the user id, so counts of different accounts never share a
            // key.
            String key = String.format("%s-%s", userPrefix(), coupon.getSerial());
            try {
                delayCounts.put(key, coupon.getDelay());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveDelayCounts() {
        String key = String.format("%s-DELAY-COUPON", userPrefix());
        // An empty map removes the stored entry instead of writing an empty object; counts that
        // are zero are still written.
        if (delayCounts.length() == 0) {
            SdkCore.getInstance().remove(key);
        } else {
            SdkCore.getInstance().write(key, delayCounts.toString());
        }
    }

    /**
     * 提供马上开始倒计时的能力
     */
    private void sendTick() {
        // Unlike scheduleTick, this tick is delivered without the one-second delay.
        Message message = handler.obtainMessage(1106);
        handler.sendMessage(message);
    }

    /**
     * 是否还有持久Coupon未使用
     *
     * @return 还有未使用的coupon
     */
    public boolean hasDelayCoupons() {
        // Checks only the in-memory list from the last requestDelay, not the stored counts.
        ArrayList<Coupon> coupons = getDelayCoupons();
        return coupons.size() > 0;
    }

    public void startCountdown() {
        // 重复倒计时无意义
        cancelTick();

        // The cancel above keeps only one tick chain alive, since two chains would take two
        // seconds off each count per second; the counts are rebuilt before deciding whether to
        // start.
        restoreCounts();

        int maxRemaining = maxRemaining();
        if (maxRemaining > 0) {
            sendTick();
        } else {
            Logger.warn("you do not need to count down");
        }
    }

    public void restoreCounts() {
        // Rebuilding first drops keys of coupons no longer in the list and seeds each remaining
        // key with its coupon's delay.
        rebuildCounts();

        JSONObject dataCount = loadSavedCounts();
        try {
            Iterator<String> iterator = delayCounts.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // A saved value overrides the coupon's own delay, e.g. delay 3600 with a saved 120
                // for the same key resumes at 120; saved keys without a matching coupon are
                // ignored.
                if (!dataCount.isNull(key)) {
                    delayCounts.put(key, dataCount.get(key));
                }
            }
            for (Coupon coupon : delayCoupons) {
                String key = String.format("%s-%s", userPrefix(), coupon.getSerial());
                Object delay = delayCounts.get(key);
                if (delay != null) {
                    Integer count = (Integer) delay;
                    // Refreshes each coupon's condition text with its current seconds left.
                    coupon.formatCondition(count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancelTick() {
        handler.removeMessages(1106);
    }

    public JSONObject getCounts() {
        // Returns the live map; it is replaced on the next rebuild.
        return delayCounts;
    }

    public ArrayList<Coupon> getDelayCoupons() {
        return delayCoupons;
    }

    public int getMaxDelaySeconds() {
        // Returns the smallest remaining count, capped at 86400 seconds (24 hours); e.g. {a: 300,
        // b: 7200} gives 300, and an empty map gives 86400.
        int max = 24 * 60 * 60;
        try {
            Iterator<String> iterator = delayCounts.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Integer value = (Integer) delayCounts.get(key);
                max = Math.min(value, max);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return max;
    }

    public JSONObject loadSavedCounts() {
        JSONObject object;
        String key = String.format("%s-DELAY-COUPON", userPrefix());
        String data = dataStore().read(key, "");
        // A missing or unparsable stored value yields an empty object, so restoreCounts then keeps
        // the coupon delays.
        if (TextUtils.isEmpty(data)) {
            object = new JSONObject();
        } else {
            try {
                object = new JSONObject(data);
            } catch (JSONException e) {
                object = new JSONObject();
            }
        }
        return object;
    }

    public ArrayList<String> loadSavedKeys() {
        ArrayList<String> keys;
        String key = String.format("%s-DELAY-COUPON", userPrefix());
        String data = dataStore().read(key, "");
        if (TextUtils.isEmpty(data)) {
            keys = new ArrayList<>();
        } else {
            try {
                JSONObject object = new JSONObject(data);
                Iterator<String> iterator = object.keys();
                keys = new ArrayList<>();
                while (iterator.hasNext()) {
                    String temp = iterator.next();
                    // Strips the "<userId>-" prefix, so the list holds plain coupon serials.
                    temp = temp.replace(userPrefix() + "-", "");
                    keys.add(temp);
                }
            } catch (JSONException e) {
                keys = new ArrayList<>();
            }
        }
        return keys;
    }

    public String userPrefix() {
        // Every stored key depends on this id, so counts are kept separately for each account.
        return dataStore().getAccount().getUserId();
    }

    /**
     * 接口返回为空有两种情况：
     * 1、接口异常
     * 2、没有可用的Coupon
     *
     * @param onResult resultCallback
     */
    public void requestDelay(final ResultCallback onResult) {
        AsyncHttpClient client = new HttpClient();
        Map<String, String> params = new HashMap<>();
        params.put("state", SdkCore.getInstance().getAccount().getState());
        params.put("device", SdkCore.getInstance().getDevice());
        Logger.debugFormat("Try to delay coupon: [%s, %s]", ApiEndpoints.delayCouponUrl, params.toString());
        // The params are signed against the same URL they are posted to.
        client.post(ApiEndpoints.delayCouponUrl, RequestSigner.buildSignedParams(params, ApiEndpoints.delayCouponUrl), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // 必须清除
                delayCoupons.clear();
                notifiedKeys.clear();

                if (response != null) {
                    JSONArray array = response.optJSONArray("result");
                    String message = response.optString("message", "");
                    int code = response.optInt("code");
                    if (code == 200 && array != null && array.length() > 0) {
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject object = array.optJSONObject(index);
                            Coupon coupon = Coupon.fromJson(object);
                            delayCoupons.add(coupon);
                        }
                        // The countdown restarts for the new list before the caller is told of
                        // success.
                        startCountdown();
                        onResult.onResult(new Result(0, true, message));
                    } else {
                        Logger.warn("you do not have any delay coupon:" + message);
                        // Both an empty list and a non-200 code report code 2 with success false,
                        // passing on the server message.
                        onResult.onResult(new Result(2, false, message));
                    }
                } else {
                    Logger.warn("request error,response is null,statusCode is" + statusCode);
                    onResult.onResult(new Result(2, false, ""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.info("delay coupon, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                // Transport failures report the same code 2, with an empty message.
                onResult.onResult(new Result(2, false, ""));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.info("delay coupon, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                onResult.onResult(new Result(2, false, ""));
            }
        });
    }
}
