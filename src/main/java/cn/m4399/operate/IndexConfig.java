/*
 * Wraps the home-page config object. The circle and strategy entries come from enter_config and
 * everything else from the top level; getters return empty strings for missing keys.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 个人中心首页配置（入口的盒子主题与网页地址、礼包、官网）
 */
public class IndexConfig {
    private final JSONObject circle;
    private final JSONObject strategy;
    private final JSONObject data;

    /**
     * data must not be null, because the constructor dereferences it at once.
     */
    public IndexConfig(JSONObject data) {
        this.data = data;
        JSONObject entries = data.optJSONObject("enter_config");
        // A missing enter_config or circle falls back to an empty object, so the getters return ""
        // instead of failing. The strategy line below works the same way.
        circle = entries == null || entries.optJSONObject("circle") == null ? new JSONObject() : entries.optJSONObject("circle");
        strategy = entries == null || entries.optJSONObject("strategy") == null ? new JSONObject() : entries.optJSONObject("strategy");
    }

    public String getCirclePackage() {
        return circle.optString("package");
    }

    public String getCircleUrl() {
        return circle.optString("url");
    }

    public String getStrategyPackage() {
        return strategy.optString("package");
    }

    public String getStrategyUrl() {
        return strategy.optString("url");
    }

    public String getMoreVideosUrl() {
        return data.optString("more_videos_url");
    }

    public String getMoreGamesUrl() {
        return data.optString("more_games_url");
    }

    public String getGiftContent() {
        return data.optString("gift_content");
    }

    public String getGiftDesc() {
        return data.optString("gift_desc");
    }

    public String getWebsiteUrl() {
        return data.optString("website_url");
    }
}
