/*
 * Lists a game circle as a vertical column of text rows: a header row linking to the configured
 * circle URL, then one row per entry of circle_threads. When a row is tapped, its URL and title go
 * to LaunchHelper, together with the circle package, request code 13 and a fixed dialog image and
 * message. setCircleInfo must be called before loadData, since loadData reads the config.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.IndexConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.fragment.LaunchHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的游戏圈子：圈子标题与最新帖子，点击打开圈子（盒子或网页）
 */
public class GameCircleView extends LinearLayout {
    private IndexConfig config;

    public GameCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCircleInfo(IndexConfig config) {
        this.config = config;
    }

    public void loadData(JSONObject data) {
        // Rows are rebuilt from scratch on each load, so repeated calls do not stack duplicates.
        removeAllViews();
        JSONArray threads = data.optJSONArray("circle_threads");
        // With no threads, the whole view is hidden, header row included.
        if (threads == null || threads.length() == 0) {
            setVisibility(GONE);
            return;
        }
        addRow(ResourceUtils.getString("m4399_ope_index_game_circle"), config.getCircleUrl());
        for (int i = 0; i < threads.length(); i++) {
            JSONObject thread = threads.optJSONObject(i);
            addRow(thread.optString("title"), thread.optString("url"));
        }
        setVisibility(VISIBLE);
    }

    private void addRow(final String title, final String url) {
        TextView row = new TextView(getContext());
        row.setText(title);
        row.setPadding(20, 10, 20, 10);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity here, or the cast fails.
                new LaunchHelper.LaunchBuilder((Activity) getContext())
                        .setRequestCode(13)
                        .setPackageName(config.getCirclePackage())
                        .setWebUrl(url)
                        .setTitle(title)
                        .setDialogRes(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                        .setDialogMessage(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                        .build();
            }
        });
        addView(row);
    }
}
