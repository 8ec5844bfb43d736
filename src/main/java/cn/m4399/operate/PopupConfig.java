/*
 * Parses one popup's JSON into a title, a content text and three buttons. Missing text fields
 * become empty strings, and missing button objects become buttons with empty text. isEmpty reports
 * when both the title and the content are blank, and the loader treats that as no popup.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 按 key 下发的弹窗配置（如 sdk_smrz_window_ok / sdk_smrz_window_cancle）。
 */
public class PopupConfig implements UnderAgeInfo {
    private final String title;
    private final String content;
    private final Button button;
    private final Button cancelButton;
    private final Button submitButton;

    public PopupConfig(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        // A missing or non-object "button" still produces a Button, so getButton never returns
        // null.
        button = new Button(json.optJSONObject("button"));
        cancelButton = new Button(json.optJSONObject("cancel_button"));
        submitButton = new Button(json.optJSONObject("submit_button"));
    }

    public boolean isEmpty() {
        // True only when both are empty; a popup with just a title or just content counts as
        // present.
        return title.isEmpty() && content.isEmpty();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Button getButton() {
        return button;
    }

    @Override
    public Button getCancelButton() {
        return cancelButton;
    }

    @Override
    public Button getSubmitButton() {
        return submitButton;
    }

    public static class Button {
        private final String text;

        Button(JSONObject json) {
            // A null object gives "", so getText never returns null.
            text = json == null ? "" : json.optString("text");
        }

        public String getText() {
            return text;
        }
    }
}
