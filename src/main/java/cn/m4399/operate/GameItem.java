/*
 * Recommended games: a PictureInfo plus a link, made only through parseList; getTitle returns the
 * inherited name.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐游戏
 */
public class GameItem extends PictureInfo {
    private final String url;

    private GameItem(JSONObject obj) {
        super(obj);
        url = obj.optString("url");
    }

    public static List<GameItem> parseList(JSONArray data, int max) {
        List<GameItem> items = new ArrayList<GameItem>();
        // Stops at max or at the array end, whichever comes first: max 3 over five games keeps
        // three, and null data gives an empty list.
        for (int i = 0; data != null && i < max && i < data.length(); i++) {
            items.add(new GameItem(data.optJSONObject(i)));
        }
        return items;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return getName();
    }
}
