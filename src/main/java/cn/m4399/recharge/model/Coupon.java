/*
 * Models one voucher parsed from a server JSON object, exposing its amount, game key, usage limit,
 * lock and expiry state. fromJson fills the common fields, and fromJsonWithId adds the voucher id
 * on top of them. The available flag is left for other code in this package to compute. isExpired
 * compares the clock against the stored expiry seconds, so its answer changes over time without
 * any field changing.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ResourceUtils;

import org.json.JSONObject;

/**
 * 代金券信息
 */
public final class Coupon {
    /**
     * 游戏 key
     */
    private String gameKey;
    /**
     * 游戏名
     */
    private String gameName;
    /**
     * 兑换码
     */
    private String serial;
    /**
     * 面额
     */
    private int amount = 0;
    /**
     * 获得时间
     */
    private long took;
    /**
     * 到期时间
     */
    private long expired;
    /**
     * 使用限制
     */
    private int limit;
    /**
     * 是否锁定
     */
    private boolean locked;
    /**
     * 代金券id
     */
    private String couponId;
    /**
     * 延时配置
     */
    private int delay;

    /**
     * Never set by this class; it stays false until other code in this package assigns it.
     */
    protected boolean available;

    public Coupon() {
    }

    public Coupon(String serial, int delay) {
        this.serial = serial;
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * 将秒数格式化为两位的分、秒并填入条件文案，结果未被使用
     */
    public void formatCondition(int duration) {
        // Splits a seconds count into whole minutes and leftover seconds, each zero-padded to two
        // digits; for example 125 gives minute 2 and second 5, formatted as "02" and "05".
        int minute = duration / 60;
        int second = duration - minute * 60;

        String m = (minute < 10) ? ("0" + minute) : ("" + minute);
        String s = (second < 10) ? ("0" + second) : ("" + second);
        String.format(ResourceUtils.getString("m4399_ope_get_condition"), m, s);
    }

    /**
     * 获取代金券面值
     *
     * @return 代金券能够抵消的面值
     */
    public int getAmount() {
        return amount;
    }

    /**
     * 游戏 key
     */
    public String getGameKey() {
        return gameKey;
    }

    public int getLimit() {
        return limit;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * 代金券 id
     *
     * @return id
     */
    public String getCouponId() {
        return couponId;
    }

    /**
     * 代金券是否过期
     *
     * @return 是否过期
     */
    public boolean isExpired() {
        // The expiry is held in seconds and scaled to milliseconds before comparing. An expiry of
        // 0, which fromJson stores when the key is missing, always counts as expired.
        return System.currentTimeMillis() >= expired * 1000;
    }

    /**
     * 代金券是否锁定
     *
     * @return 是否锁定
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * 从 json 中解析代金券信息
     *
     * @param json json
     * @return 代金券实体
     */
    public static Coupon fromJson(JSONObject json) {
        Coupon coupon = new Coupon();
        // A null object yields a coupon whose fields keep their Java defaults, so limit is 0 here
        // rather than the -1 used for a missing key.
        if (json != null) {
            coupon.gameKey = json.optString("game_key", "");
            coupon.gameName = json.optString("game_name", "");
            coupon.serial = json.optString("coupon_cid", "");
            coupon.amount = json.optInt("coupon_amount", 0);
            coupon.took = json.optLong("coupon_took", 0);
            coupon.expired = json.optLong("coupon_expired", 0);
            coupon.limit = json.optInt("coupon_limit", -1);
            coupon.locked = json.optBoolean("coupon_locked", false);
            coupon.delay = json.optInt("coupon_delay", 0);
        }
        return coupon;
    }

    /**
     * 从 json 中解析代金券（比上面的代金券实体多出代金券 id）
     *
     * @param json json
     * @return 代金券实体
     */
    public static Coupon fromJsonWithId(JSONObject json) {
        Coupon coupon = new Coupon();
        // Both paths return a fresh coupon. With null input the couponId stays null, instead of
        // the empty string used for a missing key.
        if (json != null) {
            coupon = fromJson(json);
            coupon.couponId = json.optString("coupon_id", "");
        }

        return coupon;
    }

    @Override
    public String toString() {
        // couponId and delay are not part of this text.
        return "(" +
                "mGamekey='" + gameKey + '\'' +
                ", mGameName='" + gameName + '\'' +
                ", mSerial='" + serial + '\'' +
                ", mAmount=" + amount +
                ", mTook='" + took + '\'' +
                ", mExpired='" + expired + '\'' +
                ", mLimit=" + limit +
                ", mLocked=" + locked +
                ", mAvailable=" + available +
                ')';
    }
}
