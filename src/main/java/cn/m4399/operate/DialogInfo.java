/*
 * Holds a dialog's title, destroy tip, tip and buttons, read from JSON by parse(); the getters
 * return null until parse() runs.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 防沉迷后续提示弹窗（other_popups 中 type 为 1 的项），文字均为 HTML
 */
public class DialogInfo {
    private String title;
    private String destroyTip;
    private String tip;
    private AntiButton[] buttons;

    public void parse(JSONObject json) {
        // Missing text keys become empty strings through optString, and each call overwrites
        // earlier values.
        title = json.optString("title");
        destroyTip = json.optString("destroy_tip");
        tip = json.optString("tip");
        buttons = AntiButton.ofArray(json.optJSONArray("buttons"));
    }

    public String getTitle() {
        return title;
    }

    public String getDestroyTip() {
        return destroyTip;
    }

    public String getTip() {
        return tip;
    }

    public AntiButton[] getButtons() {
        return buttons;
    }
}
