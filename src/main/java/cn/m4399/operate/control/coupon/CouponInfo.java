/*
 * Holds the quota, minimum recharge and expiry of one fetched coupon. parse reads id and name
 * without keeping them; a missing quota becomes 0 and missing strings become empty.
 */
package cn.m4399.operate.control.coupon;

import org.json.JSONObject;

public class CouponInfo {
    private String minRecharge;
    private int quota;
    private String expireTime;
    
    public void parse(JSONObject json) {
        json.optInt("id");
        quota = json.optInt("quota");
        json.optString("name");
        minRecharge = json.optString("min_recharge");
        expireTime = json.optString("expire_time");
    }

    public String getMinRecharge() {
        return minRecharge;
    }

    public Integer getQuota() {
        return quota;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
