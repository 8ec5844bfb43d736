/*
 * Holds one anti-addiction time dialog parsed from JSON: text, optional link, buttons and two
 * flags. Call parse before reading any getter, since every field stays null or false until then.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 防沉迷时间弹窗（pop_config / offline 中 type 为 1 的项）
 */
public class TimeDialogEntity {
    private String id;
    private String title;
    private String content;
    private LinkInfo link;
    private AntiButton[] buttons;
    private boolean forced;
    private boolean firstInstallOnly;

    public void parse(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        JSONObject linkJson = json.optJSONObject("link");
        // A missing or non-object "link" leaves link null, so callers must null-check getLink.
        link = linkJson == null ? null : LinkInfo.of(linkJson);
        // optJSONArray gives null when "buttons" is absent; what ofArray returns for that is up to
        // AntiButton.
        buttons = AntiButton.ofArray(json.optJSONArray("buttons"));
        // Only the integer 1 sets the flag; a missing key reads as 0, so forced is false.
        forced = json.optInt("force") == 1;
        firstInstallOnly = json.optInt("first_install") == 1;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public LinkInfo getLink() {
        return link;
    }

    public AntiButton[] getButtons() {
        return buttons;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isFirstInstallOnly() {
        return firstInstallOnly;
    }

    @Override
    public String toString() {
        // Leaves out link, buttons and firstInstallOnly, so two entities that differ only there
        // print the same.
        return "TimeDialogEntity{id='" + id + "', title='" + title + "', content='" + content + "', forced=" + forced + '}';
    }
}
