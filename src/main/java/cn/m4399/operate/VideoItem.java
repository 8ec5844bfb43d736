/*
 * Parses a JSON array into video items, each adding a link to the picture fields parsed by
 * PictureInfo, stopping at a caller-given limit.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoItem extends PictureInfo {

    private String link;

    /**
     * Private, so items come only from parseLinks; a missing link becomes an empty string through
     * optString.
     */
    private VideoItem(JSONObject data) {
        super(data);
        link = data.optString("link");
    }

    public String getLink() {
        return link;
    }

    /**
     * Parses the first min(maxParseLen, data.length()) entries: 5 entries with a limit of 3 give 3
     * items. A null or empty array, or a limit of 0 or less, gives an empty list.
     */
    public static List<VideoItem> parseLinks(JSONArray data, int maxParseLen) {
        List<VideoItem> items = new ArrayList<VideoItem>();

        if (data != null && data.length() > 0) {
            for (int i = 0; i < maxParseLen && i < data.length(); i++) {
                // Parse json to items.
                items.add(new VideoItem(data.optJSONObject(i)));
            }
        }

        return items;
    }

}
