/*
 * Reads the real-name dialog's texts from one JSON object into fields once, at construction. Plain
 * texts are stored as strings. The parts that can carry a copy text, a link or a separate text for
 * overseas users are wrapped in Entry, which reads its JSON again on each getter call.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 实名认证弹窗的文字配置：须知标题与正文、标签、输入提示、提示语、按钮、境外用户入口。
 */
public class AuthDialogConfig {
    private final String noticeTitle;
    private final String noticeText;
    private final String realNameLabel;
    private final String idCardLabel;
    private final Entry tip;
    private final Entry realNameHint;
    private final Entry idCardHint;
    private final Entry submitButton;
    private final Entry cancelButton;
    private final Entry foreignEntry;

    /**
     * json must be non-null; each missing plain key becomes an empty string and each missing
     * nested object an empty Entry.
     */
    public AuthDialogConfig(JSONObject json) {
        noticeTitle = json.optString("title");
        noticeText = json.optString("law_content");
        realNameLabel = json.optString("label_name");
        idCardLabel = json.optString("label_idcard");
        tip = new Entry(json.optJSONObject("tip"));
        realNameHint = new Entry(json.optJSONObject("input_name_placeholder"));
        idCardHint = new Entry(json.optJSONObject("input_idcard_placeholder"));
        submitButton = new Entry(json.optJSONObject("btn_ok"));
        cancelButton = new Entry(json.optJSONObject("btn_cancel"));
        foreignEntry = new Entry(json.optJSONObject("aut_link"));
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public String getRealNameLabel() {
        return realNameLabel;
    }

    public String getIdCardLabel() {
        return idCardLabel;
    }

    public Entry getTip() {
        return tip;
    }

    public Entry getRealNameHint() {
        return realNameHint;
    }

    public Entry getIdCardHint() {
        return idCardHint;
    }

    public Entry getSubmitButton() {
        return submitButton;
    }

    public Entry getCancelButton() {
        return cancelButton;
    }

    public Entry getForeignEntry() {
        return foreignEntry;
    }

    /** 一段可区分境内/境外用户的文字，或带链接的入口。 */
    public static class Entry {
        private final JSONObject json;

        /**
         * A missing object becomes an empty one, so every getter returns an empty string rather
         * than null.
         */
        Entry(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public String getText() {
            return json.optString("text");
        }

        public String getInternationalText() {
            // Falls back to the plain text only when the key is absent; an empty string in the
            // JSON is returned as is. E.g. {"text":"A"} gives "A".
            return json.optString("international_text", getText());
        }

        public String getCopyText() {
            return json.optString("copy_text");
        }

        public String getSecondCopyText() {
            return json.optString("second_copy_text");
        }

        public String getTitle() {
            return json.optString("title");
        }

        /**
         * Returns the raw url value; nothing is filled into it here.
         */
        public String getUrlFormat() {
            return json.optString("url");
        }
    }
}
