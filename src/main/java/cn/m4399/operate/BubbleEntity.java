/*
 * Holds one bubble message read from a JSON object, and exposes its content, id, subtitle and
 * optional link through the DialogContract getters. parse fills content, id and link only, so
 * duration and subtitle must be set through their setters.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 气泡对象
 */
public class BubbleEntity implements DialogContract {
    private String content;
    private String id;
    private LinkInfo link;
    /**
     * Stays -1 until setDuration is called, because parse never touches this field.
     */
    private long duration = -1;
    private String subtitle;

    BubbleEntity() {
    }

    public void parse(JSONObject data) {
        content = data.optString("content");
        id = data.optString("id");

        // The link is optional: when the key is absent, link stays null or keeps the value from an
        // earlier parse call.
        JSONObject linkJson = data.optJSONObject("link");
        if (linkJson != null) {
            link = new LinkInfo();
            link.parse(linkJson);
        }
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public LinkInfo getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "BubbleEntity{" + "content='" + content + '\'' + ", link=" + link + ", id='" + id + '\'' + '}';
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
