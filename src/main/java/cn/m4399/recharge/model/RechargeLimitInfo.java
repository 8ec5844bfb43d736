/*
 * Holds recharge-limit display settings (tips text, a detail flag and URL, a button count with two
 * button texts, and a forum id), filled by parseFrom and read through getters.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * 充值限额信息
 */
public class RechargeLimitInfo {
    private String tips;
    private boolean showDetail;
    private String detailUrl;
    private int buttonNum;
    private int forumsId;
    private String button1Content;
    private String button2Content;

    /**
     * 解析充值限额信息
     * @param json json
     */
    public void parseFrom(JSONObject json) {
        // A null object leaves every field unchanged, so a fresh instance keeps null strings,
        // false and 0.
        if (json != null) {
            String one = json.optString("one_limit_money");
            String month = json.optString("month_limit_money");

            tips = json.optString("tips");
            // Only the value 1 turns the detail on; a missing key gives 0, so it stays false.
            showDetail = json.optInt("is_show_detail") == 1;
            detailUrl = json.optString("detail_url");
            buttonNum = json.optInt("button_num");
            forumsId = json.optInt("forums_id");
            button1Content = json.optString("button1_content");
            button2Content = json.optString("button2_content");
        }
    }

    public String getButton2Content() {
        return button2Content;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getForumsId() {
        return forumsId;
    }

    public String getTips() {
        return tips;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public String getButton1Content() {
        return button1Content;
    }
}
