/*
 * One button of an anti-addiction dialog, built from JSON by of or ofArray. The action text is
 * stored raw and mapped to an AntiAction on each getAction call.
 */
package cn.m4399.operate;

import cn.m4399.operate.control.anti.AntiAction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防沉迷弹窗按钮：文字、动作（见 AntiAction）和 new_popups 时的目标弹窗
 */
public class AntiButton {
    private String text;
    private String action;
    private String target;
    private boolean shown;

    static AntiButton of(JSONObject json) {
        AntiButton button = new AntiButton();
        // A null object is read as empty: text, action and target become empty strings, and the
        // button is shown.
        json = json == null ? new JSONObject() : json;
        button.text = json.optString("text");
        button.action = json.optString("action");
        button.target = json.optString("target");
        // show defaults to 1, so only an explicit other value hides the button, e.g. "show": 0.
        button.shown = json.optInt("show", 1) == 1;
        return button;
    }

    static AntiButton[] ofArray(JSONArray array) {
        // A null array gives null rather than an empty array; an element that is not an object
        // becomes a default button.
        if (array == null) return null;
        AntiButton[] buttons = new AntiButton[array.length()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = of(array.optJSONObject(i));
        }
        return buttons;
    }

    public String getText() {
        return text;
    }

    public AntiAction getAction() {
        return AntiAction.fromAction(action);
    }

    public String getTarget() {
        return target;
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public String toString() {
        return "AntiButton{text='" + text + "', action='" + action + "', target='" + target + "'}";
    }
}
