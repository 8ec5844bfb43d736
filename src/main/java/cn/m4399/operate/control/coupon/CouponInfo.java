package cn.m4399.operate.control.coupon;

import org.json.JSONObject;

public class CouponInfo {
    private String minRecharge;
    private int quota;
    private String expireTime;
    
    public void parse(JSONObject jb) {
        jb.optInt("id");
        quota = jb.optInt("quota");
        jb.optString("name");
        minRecharge = jb.optString("min_recharge");
        expireTime = jb.optString("expire_time");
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
