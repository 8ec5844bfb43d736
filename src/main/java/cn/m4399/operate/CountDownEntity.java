/*
 * Collects countdown bubbles from a JSON array. parse() keeps only entries whose "type" is 2,
 * builds a BubbleEntity for each one and indexes it by its "moment" value. It also records every
 * moment in input order. Callers walk the moment list and fetch each bubble with getEntity().
 */
package cn.m4399.operate;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountDownEntity {

    /**
     * Bubbles keyed by moment; a later entry with the same moment replaces the earlier one here,
     * while moments keeps both.
     */
    private SparseArray<BubbleEntity> entities;
    /**
     * Moments in input order, duplicates included; an entry without "moment" is recorded as -1.
     */
    private List<Integer> moments;

    public CountDownEntity() {
        entities = new SparseArray<>();
        moments = new ArrayList<>();
    }

    public void parse(JSONArray array) {
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject subObject = array.optJSONObject(i);
            // Elements that are not objects, and objects of any other type, are skipped.
            if (subObject != null && subObject.optInt("type") == 2) {
                //  倒计时气泡
                int moment = subObject.optInt("moment", -1);

                BubbleEntity bubbleEntity = new BubbleEntity();
                bubbleEntity.parse(subObject);

                if (subObject.optJSONObject("final") != null) {
                    // "time" overrides the duration only when present; -1 doubles as the missing
                    // marker, so an explicit -1 is ignored too.
                    if (subObject.optJSONObject("final").optLong("time", -1) != -1) {
                        //  倒计时气泡自定义时间
                        bubbleEntity.setDuration(subObject.optJSONObject("final").optLong("time"));
                    }

                    // optString gives an empty string for a missing key, so whenever a "final"
                    // object exists the subtitle is set, to "" if it has no "text".
                    if (subObject.optJSONObject("final").optString("text") != null) {
                        //  倒计时气泡时间结束后自定义文字
                        bubbleEntity.setSubtitle(subObject.optJSONObject("final").optString("text"));
                    }
                }

                moments.add(moment);
                entities.put(moment, bubbleEntity);
            }
        }
    }

    @Override
    public String toString() {
        return "CountDownEntity{" +
                "map=" + entities +
                ", moments=" + moments +
                '}';
    }

    public List<Integer> getMoments() {
        return moments;
    }

    /**
     * Returns null when no bubble was stored for that moment.
     */
    public BubbleEntity getEntity(int moment) {
        return entities.get(moment);
    }
}
