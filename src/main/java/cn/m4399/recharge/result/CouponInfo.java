/*
 * Holds one coupon offer parsed from the server's result object. A null object leaves every field
 * unset, and missing text keys become empty strings.
 */
package cn.m4399.recharge.result;

import org.json.JSONObject;

class CouponInfo {
    String id;
    // 为 1 时显示领取按钮
    int type;
    String quota;
    String minRecharge;
    String expireTime;
    String tips;

    void fromJson(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            type = json.optInt("type");
            quota = json.optString("quota", "");
            minRecharge = json.optString("min_recharge");
            json.optString("name", "");
            expireTime = json.optString("expire_time", "");
            tips = json.optString("tips", "");
        }
    }
}
