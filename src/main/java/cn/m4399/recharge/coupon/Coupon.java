/*
 * Plain holder for one coupon parsed from server JSON; the loaders fill it through fromJson, and
 * the adapter and select screen read its public fields directly.
 */
package cn.m4399.recharge.coupon;

import org.json.JSONObject;

public class Coupon {
    public static final String COUPON_ID_UNCHOSED = "-2";

    public String expireTime;
    public String limitGames;
    public String quota;
    public String couponId;
    public String couponName;
    public int status;
    public int minRecharge;

    /**
     * Absent keys become empty strings or 0. A null object leaves the strings null and status at
     * 0, which the adapter then shows as unusable.
     */
    void fromJson(JSONObject jo) {
        if (jo != null) {
            couponId = jo.optString("id", "");
            couponName = jo.optString("name", "");
            quota = jo.optString("quota", "");
            minRecharge = jo.optInt("min_recharge");
            expireTime = jo.optString("expire_time", "");
            limitGames = jo.optString("limit_games", "");
            status = jo.optInt("status");
        }
    }
}
