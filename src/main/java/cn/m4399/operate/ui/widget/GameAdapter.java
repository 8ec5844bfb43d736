/*
 * Adapts GameItem lists by reusing VideoAdapter unchanged; it adds no behaviour of its own.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;

import cn.m4399.operate.GameItem;

import java.util.List;

public class GameAdapter extends VideoAdapter {
    public GameAdapter(Context context, List<GameItem> items) {
        super(context, items);
    }
}
