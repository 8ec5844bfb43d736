/*
 * Wraps one mutable JSONObject of game settings and exposes typed getters with defaults; update()
 * and setChannel() merge new keys into it. Text getters give an empty string when a key is
 * missing, most flags default to false, and a few values carry explicit defaults or fall back to
 * other sources.
 */
package cn.m4399.operate;

import android.content.pm.PackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏的基础信息与远程配置（SdkCore 的 getGameInfo/getGameConfig/getConfig/getProductInfo）。
 */
public class GameInfo {
    private final JSONObject data;

    public GameInfo(JSONObject data) {
        // A null input becomes an empty object, so the getters never dereference null.
        this.data = data == null ? new JSONObject() : data;
    }

    /**
     * Merges key by key and overwrites existing values. A null map is ignored, and a key that
     * JSONObject rejects is logged and skipped while the others still apply.
     */
    public void update(JSONObject values) {
        if (values == null) {
            return;
        }
        for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                data.put(key, values.opt(key));
            } catch (JSONException e) {
                Logger.warn(e.toString());
            }
        }
    }

    public String getGameKey() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        // A missing game_key falls back to the game key in OperateCenter's config, or to an empty
        // string when that config is null.
        return data.optString("game_key", config == null ? "" : config.getGameKey());
    }

    public String getGameId() {
        return data.optString("game_id");
    }

    public String getClientId() {
        return data.optString("client_id");
    }

    public String getChannel() {
        return data.optString("channel");
    }

    public void setChannel(String channel) {
        // Goes through update(), so a failed put is logged rather than thrown.
        update(new JSONObject(java.util.Collections.singletonMap("channel", channel)));
    }

    public int getVersionCode() {
        PackageInfo info = NetworkUtils.getPackageInfo(SdkCore.getInstance().getAppContext());
        // Read from the installed package on each call rather than from the JSON; gives 0 when
        // package info is unavailable.
        return info == null ? 0 : info.versionCode;
    }

    public String getCircleId() {
        return data.optString("circle_id");
    }

    public String getCircleUrl() {
        return data.optString("circle_url");
    }

    public String getForumsId() {
        return data.optString("forums_id");
    }

    public String getQq() {
        return data.optString("service_qq");
    }

    public String getQqChatUrl() {
        return data.optString("service_qq_chat_url");
    }

    public String getGiftId() {
        return data.optString("gift_id");
    }

    public String getGiftUrl() {
        return data.optString("gift_url");
    }

    public String getStrategyId() {
        return data.optString("strategy_id");
    }

    public String getStrategyUrl() {
        return data.optString("strategy_url");
    }

    public String getCouponUrl() {
        return data.optString("coupon_url");
    }

    public boolean isCouponCenterEnabled() {
        return data.optBoolean("coupon_center_enabled");
    }

    public String getCouponCenterTarget() {
        return data.optString("coupon_center_target");
    }

    public int getPingFluentThreshold() {
        // When the keys are absent, the fluent threshold defaults to 100 and the normal threshold
        // to 300.
        return data.optInt("ping_fluent", 100);
    }

    public int getPingNormalThreshold() {
        return data.optInt("ping_normal", 300);
    }

    public boolean isPingViewEnabled() {
        return data.optBoolean("ping_view_enabled");
    }

    public boolean isAutoUpdateAdapted() {
        return data.optBoolean("auto_update_adapted");
    }

    public boolean isAutoCheckUpdate() {
        return data.optBoolean("auto_check_update");
    }

    public boolean isShowAssist() {
        // Unlike the other flags, this one defaults to true.
        return data.optBoolean("show_assist", true);
    }

    public boolean isShareEnabled() {
        return data.optBoolean("share_enabled");
    }

    public boolean isSuidEnabled() {
        return data.optBoolean("suid_enabled");
    }

    public boolean usesSuid() {
        return isSuidEnabled();
    }

    @Override
    public String toString() {
        return "GameInfo" + data;
    }
}
