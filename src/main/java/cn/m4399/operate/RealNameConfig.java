/*
 * Parses the text of the real-name verification dialog from JSON: title, law text, field labels,
 * input hints, demo tips, two buttons and an auth link. optString turns a missing string field
 * into an empty string. After parse, the hint objects and authLink are never null.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class RealNameConfig {

    private String title;
    private String lawContent;
    private String labelName;
    private String labelIdcard;
    private LinkInfo authLink;
    private NamedItem cancelButton, okButton;

    private InputHints demoTips;
    private InputHints namePlaceholder, idcardPlaceholder;

    public RealNameConfig parse(JSONObject json) {
        title = json.optString("title");
        lawContent = json.optString("law_content");

        labelName = json.optString("label_name");
        labelIdcard = json.optString("label_idcard");
        demoTips = new InputHints().parse(json.optJSONObject("demo_tips"));

        namePlaceholder = new InputHints().parse(json.optJSONObject("input_name_placeholder"));
        idcardPlaceholder = new InputHints().parse(json.optJSONObject("input_idcard_placeholder"));
        cancelButton = new NamedItem().parseJson(json.optJSONObject("btn_cancel"));
        okButton = new NamedItem().parseJson(json.optJSONObject("btn_ok"));

        // When the key is absent, authLink stays an empty LinkInfo rather than null.
        JSONObject authJson = json.optJSONObject("aut_link");
        authLink = new LinkInfo();
        if (authJson != null) {
            authLink.parse(authJson);
        }
        return this;
    }

    public NamedItem getCancelButton() {
        return cancelButton;
    }

    public NamedItem getOkButton() {
        return okButton;
    }

    public InputHints getDemoTips() {
        return demoTips;
    }

    public InputHints getIdcardPlaceholder() {
        return idcardPlaceholder;
    }

    public InputHints getNamePlaceholder() {
        return namePlaceholder;
    }

    public String getLabelIdcard() {
        return labelIdcard;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLawContent() {
        return lawContent;
    }

    public String getTitle() {
        return title;
    }


    public LinkInfo getAuthLink() {
        return authLink;
    }

    public static class InputHints {
        private String add;
        private String update;
        private String demoRealname;
        private String demoIdcard;

        /**
         * With null input it returns a new, empty instance rather than this, and that instance's
         * fields stay null instead of empty strings; with an object it fills this instance and
         * returns it.
         */
        public InputHints parse(JSONObject json) {
            InputHints hints;
            if (json == null) {
                hints = new InputHints();
            } else {
                add = json.optString("add");
                update = json.optString("update");
                demoRealname = json.optString("demo_realname");
                demoIdcard = json.optString("demo_idcard");
                hints = this;
            }
            return hints;
        }

        public String getDemoIdcard() {
            return demoIdcard;
        }

        public String getDemoRealname() {
            return demoRealname;
        }

        public String getUpdate() {
            return update;
        }

        public String getAdd() {
            return add;
        }
    }
}
