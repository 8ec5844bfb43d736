/*
 * Fetches and holds the voucher list for one recharge amount, tracks which voucher the user
 * picked, and locks or releases that voucher on the server around a payment. queryCoupons posts
 * device, user state and amount, rebuilds the local list, refills the delay-voucher list kept by
 * the SDK-wide coupon manager, then reports through the callback. lockCoupon and unlockCoupon both
 * read the voucher from the order passed in, sign their parameters with RequestSigner and post
 * asynchronously. Results reach callers only through TaskResultCallback, so no method here returns
 * server data directly.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.TaskResultCallback;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RequestSigner;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.coupon.DelayCouponManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper
 */
public class CouponHelper {
    /**
     * Starts at "-3", which findSelectedCoupon matches only if a coupon carries that exact id, so
     * until setSelectedId is called no coupon normally counts as selected.
     */
    private String selectedId = "-3";

    /**
     * Sent as the "money" parameter of every query and fixed per instance, which is why copyWithId
     * builds a new helper for a different amount.
     */
    private String money = "";
    private String couponUrl = "";

    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    public CouponHelper(String money) {
        this.money = money;
    }

    /**
     * This list belongs to the manager held by the SdkCore singleton, so clearing or filling it
     * affects every helper and any other reader of that manager.
     */
    private ArrayList<Coupon> getCachedCoupons() {
        return getCouponManager().getDelayCoupons();
    }

    private DelayCouponManager getCouponManager() {
        return SdkCore.getInstance().getCouponManager();
    }

    /**
     * @return 已选中的代金券 id
     */
    public String getSelectedId() {
        return selectedId;
    }

    /**
     * 是否有代金券
     *
     * @return 是否有代金券
     */
    public boolean hasCoupons() {
        // Counts every parsed coupon, including those whose available flag is false.
        return coupons.size() > 0;
    }

    @Override
    public String toString() {
        String coupons = "[";
        for (Coupon item : this.coupons) {
            coupons += item.toString();
        }
        coupons += "]";
        return "CouponHelper{" +
                "mCouponHelpUrl='" + couponUrl + '\'' +
                ", mCouponList=" + coupons +
                '}';
    }

    /**
     * @return 所有代金券
     */
    public ArrayList<Coupon> getCoupons() {
        // Returns the live list, so changes made by the caller or by a later queryCoupons are seen
        // on both sides.
        return coupons;
    }

    /**
     * 查询符合 id 的代金券
     *
     * @return 代金券
     */
    public Coupon findSelectedCoupon() {
        // Compares the selected id against each couponId in list order and returns the first
        // match, or null when nothing matches.
        for (Coupon coupon : coupons)
            if (selectedId.equals(coupon.getCouponId()))
                return coupon;

        return null;
    }

    /**
     * 查询可用代金券
     *
     * @param callback 查询代金券，回调
     */
    public void queryCoupons(final TaskResultCallback callback, final CouponValidator validator) {
        // The request is asynchronous: the method returns at once, and the callback fires later
        // from the response handler.
        final AsyncHttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkCore.getInstance().getDevice());
        params.put("state", SdkCore.getInstance().getUser().getState());
        params.put("money", money);

        Logger.debugf("Query coupon: [%s, %s]", ApiEndpoints.COUPON_QUERY, params.toString());

        httpClient.post(ApiEndpoints.COUPON_QUERY, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.debug("Request to query coupon, onSuccess: [ statusCode=" +
                        statusCode + ", response=" + response + "]");

                // Both lists are emptied before the response is checked, so a malformed response
                // leaves the helper with no coupons and no cached delay coupons.
                coupons.clear();
                getCachedCoupons().clear();
                // A missing body or a missing "result" object is reported as code 90 with the
                // localized query-error text.
                if (response == null || response.optJSONObject("result") == null) {
                    callback.onResult(new ApiResult(
                            90,
                            false,
                            ResourceUtils.getString("m4399_rec_coupon_query_exception")));
                    return;
                }

                couponUrl = response.optJSONObject("result").optString("coupon_url", "");

                ApiResult apiResult;
                // When "code" is absent it defaults to 10701, so such a response takes the 10701
                // branch rather than the error branch.
                int code = response.optInt("code", 10701);
                String msg = response.optString("message", "");
                if (code == 200) {
                    JSONArray couponArray = response.optJSONObject("result").optJSONArray("coupon_list");
                    for (int i = 0; i < couponArray.length(); i++) {
                        JSONObject couponObj = couponArray.optJSONObject(i);
                        Coupon coupon = Coupon.fromJsonWithId(couponObj);
                        // A coupon is usable only if its game key equals the configured game's
                        // key, the validator accepts its limit and amount, it is not locked and it
                        // is not expired. For example, a coupon for another game is still listed
                        // but marked unavailable.
                        coupon.available = SdkCore.getInstance().getGameConfig().getGameKey().equals(coupon.getGameKey())
                                && validator.isUsable(coupon.getLimit(), coupon.getAmount())
                                && !coupon.isLocked()
                                && !coupon.isExpired();
                        coupons.add(coupon);
                    }

                    // Delay coupons are parsed without an id and stored only in the manager's
                    // cache, not in this helper's list.
                    JSONArray delayCouponArray = response.optJSONObject("result").optJSONArray("coupon_delay");
                    if (delayCouponArray != null) {
                        for (int i = 0; i < delayCouponArray.length(); i++) {
                            JSONObject couponObj = delayCouponArray.optJSONObject(i);
                            Coupon coupon = Coupon.fromJson(couponObj);
                            getCachedCoupons().add(coupon);
                        }
                        // Runs only after a non-null delay array has been loaded, so the manager's
                        // counts are rebuilt from the fresh cache.
                        getCouponManager().restoreCounts();
                    }

                    apiResult = new ApiResult(200, true, msg);
                } else if (code == 10701) {
                    apiResult = new ApiResult(code, true, msg);
                } else {
                    // Any other server code is mapped to 90 with the flag false, while the
                    // server's message text is kept.
                    apiResult = new ApiResult(90, false, msg);
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("Request to query coupon, onFailure: [ statusCode=" +
                        statusCode + ", errorResponse=" + errorResponse + "]");

                // Both failure overloads report the same code 90 result, so the caller cannot tell
                // a JSON error body from a plain-text one.
                callback.onResult(new ApiResult(
                        90,
                        false,
                        ResourceUtils.getString("m4399_rec_coupon_query_exception")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("Request to query coupon, onFailure: [ statusCode=" +
                        statusCode + ", responseString=" + responseString + "]");

                callback.onResult(new ApiResult(
                        90,
                        false,
                        ResourceUtils.getString("m4399_rec_coupon_query_exception")));
            }
        });
    }

    /**
     * 设置选中的代金券 id
     *
     * @param couponId 选中代金券 id
     */
    public void setSelectedId(String couponId) {
        this.selectedId = couponId;
    }

    /**
     * 锁定代金券
     *
     * @param order    待充值订单
     * @param callback 是否锁定成功
     */
    public void lockCoupon(final Order order, final TaskResultCallback callback) {
        // The order must already carry a selected coupon, because its id and amount are read
        // without a null check.
        final AsyncHttpClient httpClient = new HttpClient();
        RequestParams params;
        String uri = ApiEndpoints.COUPON_LOCK;
        String state = SdkCore.getInstance().getUser().getState();
        Coupon coupon = order.getSelectedCoupon();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("state", state);
        paramsMap.put("device", SdkCore.getInstance().getDevice());
        paramsMap.put("pay_mark", order.getMark());
        paramsMap.put("pay_money", order.getAmount());
        paramsMap.put("coupon_id", coupon.getCouponId());
        // The voucher amount is sent as a decimal string; an amount of 5 becomes "5".
        paramsMap.put("coupon_payoff", coupon.getAmount() + "");

        Logger.debugf("Try to lock and use coupon: [%s, %s]", ApiEndpoints.COUPON_LOCK, paramsMap.toString());

        // The map is turned into signed request parameters for this endpoint, so every field must
        // be in the map before this call.
        params = RequestSigner.buildSignedParams(paramsMap, uri);
        httpClient.post(uri, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("Request to lock coupon, onFailure: [ statusCode=" +
                        statusCode + ", errorResponse=" + errorResponse + "]");

                callback.onResult(new ApiResult(
                        2,
                        false,
                        ResourceUtils.getString("m4399_rec_coupon_consume_exception")));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("Request to lock coupon, onSuccess: [ statusCode=" +
                        statusCode + ", response=" + response + "]");

                ApiResult result;
                if (response != null) {
                    // A missing "code" becomes 2, the same code used for transport failures and
                    // for a null body.
                    int code = response.optInt("code", 2);
                    String msg = response.optString("message", "");
                    if (code == 200) {
                        // On 200 the "result" string is passed along as the fourth ApiResult
                        // argument. Other codes keep the server code and message, with the flag
                        // false.
                        String smsMessage = response.optString("result");
                        result = new ApiResult(code, true, msg, smsMessage);
                    } else {
                        result = new ApiResult(code, false, msg);
                    }
                } else {
                    result = new ApiResult(
                            2,
                            false,
                            ResourceUtils.getString("m4399_rec_coupon_consume_exception"));
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("Request to lock coupon, onFailure: [ statusCode=" +
                        statusCode + ", responseString=" + responseString + "]");

                callback.onResult(new ApiResult(
                        2,
                        false,
                        ResourceUtils.getString("m4399_rec_coupon_consume_exception")));
            }
        });
    }

    /**
     * 解锁代金券
     *
     * @param order 待充值订单
     * @param code  订单充值结果码
     */
    public void unlockCoupon(final Order order, int code) {
        // Releases the voucher, sending the final recharge code as "pay_state". Nothing is
        // reported back to the caller, and the responses are only logged.
        final AsyncHttpClient httpClient = new HttpClient();
        RequestParams params;
        String uri = ApiEndpoints.COUPON_UNLOCK;
        String state = SdkCore.getInstance().getUser().getState();
        Coupon coupon = order.getSelectedCoupon();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("state", state);
        paramsMap.put("device", SdkCore.getInstance().getDevice());
        paramsMap.put("pay_mark", order.getMark());
        paramsMap.put("pay_money", order.getAmount());
        paramsMap.put("pay_state", code + "");
        paramsMap.put("coupon_id", coupon.getCouponId());
        paramsMap.put("coupon_payoff", coupon.getAmount() + "");

        Logger.debugf("Try to unlock coupon: [%s, %s]", ApiEndpoints.COUPON_UNLOCK, paramsMap.toString());

        params = RequestSigner.buildSignedParams(paramsMap, uri);
        httpClient.post(uri, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("unlock coupon, onSuccess: [ statusCode=" +
                        statusCode + ", response=" + response + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.debug("unlock coupon, onFailure: [ statusCode=" +
                        statusCode + ", errorResponse=" + errorResponse + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug("unlock coupon, onFailure: [ statusCode=" +
                        statusCode + ", responseString=" + responseString + "]");
            }
        });
    }

    /**
     * @return 代金券跳转链接
     */
    public String getCouponUrl() {
        return couponUrl;
    }

    /**
     * 创建代金券帮助类
     *
     * @param money 代金券针对的充值额度
     */
    public CouponHelper copyWithId(String money) {
        // The new helper shares this helper's coupon list object rather than a copy, so a query on
        // either one clears and refills the list seen by both.
        CouponHelper helper = new CouponHelper(money);
        helper.coupons = this.coupons;
        helper.couponUrl = this.couponUrl;
        helper.selectedId = this.selectedId;

        return helper;
    }

    /**
     * Decides for each coupon whether its limit and amount fit the current recharge; queryCoupons
     * calls it with getLimit() as condition and getAmount() as amount.
     */
    public interface CouponValidator {
        boolean isUsable(int condition, int amount);
    }
}
