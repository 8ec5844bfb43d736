/*
 * Nav entries built from a JSON object keyed by entry type. The icon comes from the JSON, while
 * the name key, quota and coupon id are set later through setters.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 个人中心导航入口（圈子、攻略、代金券、投诉、客服）
 */
public class NavEntry {
    private final String type;
    private final String icon;
    /**
     * Not parsed from JSON; these stay null until their setters are called.
     */
    private String nameKey;
    private String quota;
    private String couponId;

    private NavEntry(String type, JSONObject obj) {
        this.type = type;
        icon = obj.optString("icon");
    }

    public static List<NavEntry> parseList(JSONObject entries) {
        List<NavEntry> list = new ArrayList<NavEntry>();
        if (entries != null) {
            // One entry per key, in the order keys() yields them. A value that is not an object
            // becomes an empty one, so its icon is "".
            for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                String type = it.next();
                JSONObject obj = entries.optJSONObject(type);
                list.add(new NavEntry(type, obj == null ? new JSONObject() : obj));
            }
        }
        return list;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
