/*
 * Parses a polling response into the polling interval, token, remaining time, popup entities and
 * countdown, and keeps them for the getters. parseJson fills every field from one JSONObject, and
 * the getters only return what it stored, so it must run before any getter is used. Popups from
 * "pop_config", "offline" and "other_popups" are built through each entity's own parse method. The
 * top-level dialog, bubble and auth dialog are also merged into the otherPopups map by id, so
 * callers can look up any popup by key in one place.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntiEntity {

    /**
     * 轮询间隔
     */
    private int interval;
    /**
     * token
     */
    private String token;
    /**
     * 防沉迷剩余时间
     */
    private int timeRemaining;
    /**
     * 普通时间弹窗
     */
    private TimeDialogEntity dialog;
    /**
     * 结束前时间弹窗
     */
    private TimeDialogEntity finalDialog;
    /**
     * 气泡弹窗
     */
    private BubbleEntity bubble;
    /**
     * 防沉迷实名弹窗
     */
    private AntiAuthDialogEntity antiAuthDialog;
    /**
     * 倒计时
     */
    private CountDownEntity countDown;
    /**
     * 集合所有的弹窗信息
     */
    private Map<String, Object> otherPopups;

    /**
     * Fields left unset by one call keep their earlier values, because only fields whose JSON part
     * is present get reassigned. The exception is otherPopups, which is replaced with a fresh map
     * on every call. Within "pop_config", a later entry of the same type replaces an earlier one,
     * so only the last entry of each type survives.
     */
    public void parseJson(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        timeRemaining = json.optInt("time_remaining");
        JSONArray jsonArr = json.optJSONArray("pop_config");
        if (jsonArr != null && jsonArr.length() > 0) {
            int size = jsonArr.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                if (jsonObj != null) {
                    // An entry without "type" counts as type 1 (time dialog). Any type other than
                    // 1, 2 or 3 is skipped.
                    int type = jsonObj.optInt("type", 1);
                    if (type == 1) {
                        dialog = new TimeDialogEntity();
                        dialog.parse(jsonObj);
                    } else if (type == 2) {
                        bubble = new BubbleEntity();
                        bubble.parse(jsonObj);
                        // A "final" object can override the bubble's duration and subtitle after
                        // the bubble parses itself. -1 serves as the "time missing" marker, so a
                        // bubble keeps its own duration unless "final.time" is present.
                        if (jsonObj.optJSONObject("final") != null) {
                            if (jsonObj.optJSONObject("final").optLong("time", -1) != -1) {
                                bubble.setDuration(jsonObj.optJSONObject("final").optLong("time"));
                            }

                            if (jsonObj.optJSONObject("final").optString("text") != null) {
                                bubble.setSubtitle(jsonObj.optJSONObject("final").optString("text"));
                            }
                        }
                    } else if (type == 3) {
                        antiAuthDialog = new AntiAuthDialogEntity();
                        antiAuthDialog.parse(jsonObj);
                    }
                }
            }
        }

        // countDown is created only for a non-empty array. An empty or missing "countdown" leaves
        // the previous value, which is null on the first parse.
        JSONArray countDownArr = json.optJSONArray("countdown");
        if (countDownArr != null && countDownArr.length() > 0) {
            countDown = new CountDownEntity();
            countDown.parse(countDownArr);
        }

        // "offline" becomes the final dialog only when its type is exactly 1. A missing type reads
        // as 0 and is ignored.
        JSONObject jsonFinal = json.optJSONObject("offline");
        if (jsonFinal != null && jsonFinal.optInt("type") == 1) {
            finalDialog = new TimeDialogEntity();
            finalDialog.parse(jsonFinal);
        }

        JSONObject otherPopupsObj = json.optJSONObject("other_popups");
        // The map is created even when "other_popups" is absent, so getOtherPopups returns a
        // non-null map after any parseJson call.
        otherPopups = new HashMap<>();
        if (otherPopupsObj != null) {
            Iterator<String> keys = otherPopupsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject obj = otherPopupsObj.optJSONObject(key);
                // Here a missing "type" reads as 0, unlike "pop_config" where it defaults to 1, so
                // an entry without a type is never stored.
                if (obj.optInt("type") == 1) {
                    DialogInfo dialogInfo = new DialogInfo();
                    dialogInfo.parse(obj);
                    otherPopups.put(key, dialogInfo);
                } else if (obj.optInt("type") == 2) {
                    BubbleEntity bubble = new BubbleEntity();
                    bubble.parse(obj);
                    if (obj.optJSONObject("final") != null) {
                        if (obj.optJSONObject("final").optLong("time", -1) != -1) {
                            bubble.setDuration(obj.optJSONObject("final").optLong("time"));
                        }

                        if (obj.optJSONObject("final").optString("text") != null) {
                            bubble.setSubtitle(obj.optJSONObject("final").optString("text"));
                        }
                    }
                    otherPopups.put(key, bubble);
                } else if (obj.optInt("type") == 3) {
                    AntiAuthDialogEntity antiAuth = new AntiAuthDialogEntity();
                    antiAuth.parse(obj);
                    otherPopups.put(key, antiAuth);
                }
            }
        }

        // An entry already keyed in "other_popups" wins over the top-level popup with the same id.
        // A popup with an empty id is never added. For example, if dialog has id "a" and
        // other_popups already holds "a", the map keeps the other_popups entry.
        if (dialog != null && !TextUtils.isEmpty(dialog.getId()) && !otherPopups.containsKey(dialog.getId())) {
            otherPopups.put(dialog.getId(), dialog);
        }

        if (bubble != null && !TextUtils.isEmpty(bubble.getId()) && !otherPopups.containsKey(bubble.getId())) {
            otherPopups.put(bubble.getId(), bubble);
        }

        if (antiAuthDialog != null && !TextUtils.isEmpty(antiAuthDialog.getId()) && !otherPopups.containsKey(antiAuthDialog.getId())) {
            otherPopups.put(antiAuthDialog.getId(), antiAuthDialog);
        }
    }

    public BubbleEntity getBubble() {
        return bubble;
    }

    public CountDownEntity getCountDown() {
        return countDown;
    }

    public TimeDialogEntity getDialog() {
        return dialog;
    }

    public TimeDialogEntity getFinalDialog() {
        return finalDialog;
    }

    /**
     * Returns the live map, not a copy, and null until parseJson has run.
     */
    public Map<String, Object> getOtherPopups() {
        return otherPopups;
    }

    public int getInterval() {
        return interval;
    }

    public int getTimeRemaining() {
        return timeRemaining;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "AntiEntity{" +
                "interval=" + interval +
                ", token='" + token + '\'' +
                ", timeRemain=" + timeRemaining +
                ", dialog=" + dialog +
                ", finalDialog=" + finalDialog +
                ", bubble=" + bubble +
                ", antiAuthDialogEntity=" + antiAuthDialog +
                ", countDown=" + countDown +
                ", otherPopups=" + otherPopups +
                '}';
    }

    public AntiAuthDialogEntity getAntiAuthDialog() {
        return antiAuthDialog;
    }
}
