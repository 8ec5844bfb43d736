/*
 * Link data read from JSON, built through of() or by calling parse() on an instance; the fields
 * stay null until parse runs.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 弹窗或气泡中的链接：标题/文字、地址，以及游戏盒论坛帖子
 */
public class LinkInfo {
    private String title;
    private String text;
    private String url;
    private String label;
    private String tip;
    private long postId;
    private int forumId;

    static LinkInfo of(JSONObject json) {
        LinkInfo link = new LinkInfo();
        // A null json is parsed as an empty object, which leaves empty strings and zero ids.
        link.parse(json == null ? new JSONObject() : json);
        return link;
    }

    /**
     * Overwrites every field. Missing keys give "" and 0, and a post_id that is not a number gives
     * 0.
     */
    public void parse(JSONObject json) {
        title = json.optString("title");
        text = json.optString("text");
        url = json.optString("url");
        label = json.optString("label");
        tip = json.optString("tip");
        postId = json.optLong("post_id");
        forumId = json.optInt("forum_id");
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getTip() {
        return tip;
    }

    public long getPostId() {
        return postId;
    }

    public int getForumId() {
        return forumId;
    }

    @Override
    public String toString() {
        // Shows only title, url and postId.
        return "LinkInfo{title='" + title + "', url='" + url + "', postId=" + postId + '}';
    }
}
