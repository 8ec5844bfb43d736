/*
 * Holds a picture's name and URL, read from "name" and "picture_url". Missing keys become empty
 * strings.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class PictureInfo {
    /**
     * 图片名称
     */
    private String name;
    /**
     * 图片路径
     */
    private String pictureUrl;

    public PictureInfo(JSONObject obj) {
        name = obj.optString("name");
        pictureUrl = obj.optString("picture_url");
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
