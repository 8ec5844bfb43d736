/*
 * Keeps the local order history as one JSON array of rows in the private "m4399_rec_orders"
 * preferences, under the key PorderColumns.orderKey. Each row is the column list from
 * HistoryOrder.toArray. Every public method loads the whole array, changes it, and writes it back
 * with an asynchronous apply. Rows are matched by the order id in column 10 and carry their state
 * in column 11.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.recharge.model.HistoryOrder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地历史订单：按联运 id（PorderColumns.orderKey）存 HistoryOrder.toArray() 的各列，状态在最后一列。
 */
public class OrderTracker {
    private static final OrderTracker instance = new OrderTracker();
    /**
     * Column index of the state inside each row; it has to line up with HistoryOrder.toArray's
     * layout.
     */
    private static final int STATE = 11;
    private static final int PORDER = 10;

    public static OrderTracker getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return SdkCore.getInstance().getContext().getSharedPreferences("m4399_rec_orders", Context.MODE_PRIVATE);
    }

    private JSONArray load() {
        try {
            // Missing data gives "[]". Unparsable text gives an empty list, so the next save
            // replaces the stored text.
            return new JSONArray(prefs().getString(PorderColumns.orderKey, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray orders) {
        prefs().edit().putString(PorderColumns.orderKey, orders.toString()).apply();
    }

    public void addOrder(HistoryOrder order) {
        JSONArray orders = load();
        JSONArray row = new JSONArray();
        // Columns are appended in toArray order, which is what gives PORDER and STATE their
        // meaning.
        for (Object column : order.toArray()) {
            row.put(column);
        }
        orders.put(row);
        save(orders);
    }

    public void removeOrder(String porder) {
        JSONArray orders = load();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            // Keeps only rows whose column 10 differs, so every duplicate row with the same order
            // id is removed.
            if (!orders.optJSONArray(i).optString(PORDER).equals(porder)) {
                kept.put(orders.optJSONArray(i));
            }
        }
        save(kept);
    }

    public void updateStatus(String porder, int state) {
        JSONArray orders = load();
        for (int i = 0; i < orders.length(); i++) {
            JSONArray row = orders.optJSONArray(i);
            // Updates every row that matches, not just the first.
            if (row.optString(PORDER).equals(porder)) {
                try {
                    // org.json pads a shorter row with nulls up to index 11 before setting the
                    // state.
                    row.put(STATE, state);
                } catch (JSONException ignored) {
                }
            }
        }
        // Saves even when no row matched, rewriting the same content.
        save(orders);
    }
}
