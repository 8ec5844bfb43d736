/*
 * Notice entry read from a JSON object; fromJsonArray turns a JSON array into a list of entries,
 * and only the red-dot flag can change after parsing.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeItem {
    private String subject;
    private String url;
    private boolean redDot;
    /** 保持和服务端一致，使用 tid */
    private int topicId;

    /**
     * Missing keys take the opt defaults: an empty string for subject and url, 0 for the topic id
     * and false for the red dot.
     */
    private NoticeItem(JSONObject data) {
        subject = data.optString("subject");
        topicId = data.optInt("tid");
        url = data.optString("url");
        redDot = data.optBoolean("reddot");
    }

    public static List<NoticeItem> fromJsonArray(JSONArray array) {
        List<NoticeItem> list = new ArrayList<>();
        // A null or empty array gives an empty list rather than null.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new NoticeItem(array.optJSONObject(i)));
            }
        }

        return list;
    }

    public String getSubject() {
        return subject;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRedDot() {
        return redDot;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    /** 返回公告id */
    public int getTopicId() {
        return topicId;
    }
}
