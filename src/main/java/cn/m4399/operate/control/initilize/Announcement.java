/*
 * Holds one announcement; parse fills the fields in place and returns the same instance, so
 * missing keys give id 0 and empty title and content.
 */
package cn.m4399.operate.control.initilize;

import org.json.JSONObject;

public class Announcement {
    private String title;
    private String content;
    private int id;

    public Announcement() {
    }

    public Announcement parse(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");

        return this;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
