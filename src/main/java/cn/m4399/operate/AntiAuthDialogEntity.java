/*
 * Holds one anti-addiction real-name dialog read from JSON: labels, hints and texts as strings,
 * plus three buttons and three link entries. parse fills every field from one JSON object, and the
 * getters return the stored values unchanged. A new object holds only nulls and false until parse
 * runs, and a second parse overwrites every field.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 防沉迷内的实名认证弹窗（type 为 3 的项）
 */
public class AntiAuthDialogEntity {
    private String id;
    private boolean firstInstallOnly;
    private String title;
    private String nameLabel;
    private String identifyLabel;
    private String nameHint;
    private String identifyHint;
    private String tip;
    private String copyText;
    private String extraCopyText;
    private AntiButton closeButton;
    private AntiButton account;
    private AntiButton commitButton;
    private LinkInfo link;
    private LinkInfo foreignLink;
    private LinkInfo destroyInfo;

    /**
     * optString turns each missing string key into an empty string, so the text getters return ""
     * rather than null after parse.
     */
    public void parse(JSONObject json) {
        id = json.optString("id");
        // Only a value equal to 1 sets the flag; a missing key reads as 0, so "first_install": 2
        // and no key at all both give false.
        firstInstallOnly = json.optInt("first_install") == 1;
        title = json.optString("title");
        nameLabel = json.optString("name_label");
        identifyLabel = json.optString("identify_label");
        nameHint = json.optString("name_hint");
        identifyHint = json.optString("identify_hint");
        tip = json.optString("tip");
        copyText = json.optString("copy_text");
        extraCopyText = json.optString("extra_copy_text");
        // AntiButton.of turns an absent object into a default button, so the three button getters
        // are never null after parse.
        closeButton = AntiButton.of(json.optJSONObject("close"));
        account = AntiButton.of(json.optJSONObject("account"));
        commitButton = AntiButton.of(json.optJSONObject("commit"));
        link = LinkInfo.of(json.optJSONObject("link"));
        foreignLink = LinkInfo.of(json.optJSONObject("foreign"));
        destroyInfo = LinkInfo.of(json.optJSONObject("destroy"));
    }

    public String getId() {
        return id;
    }

    public boolean isFirstInstallOnly() {
        return firstInstallOnly;
    }

    public String getTitle() {
        return title;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    public String getIdentifyLabel() {
        return identifyLabel;
    }

    public String getNameHint() {
        return nameHint;
    }

    public String getIdentifyHint() {
        return identifyHint;
    }

    public String getTip() {
        return tip;
    }

    public String getCopyText() {
        return copyText;
    }

    public String getExtraCopyText() {
        return extraCopyText;
    }

    public AntiButton getCloseButton() {
        return closeButton;
    }

    public AntiButton getAccount() {
        return account;
    }

    public AntiButton getCommitButton() {
        return commitButton;
    }

    public LinkInfo getLink() {
        return link;
    }

    public LinkInfo getForeignLink() {
        return foreignLink;
    }

    public LinkInfo getDestroyInfo() {
        return destroyInfo;
    }

    @Override
    public String toString() {
        // Only id and title are printed; the other fields are left out.
        return "AntiAuthDialogEntity{id='" + id + "', title='" + title + "'}";
    }
}
