/*
 * Inflates the navigation bar layout into this LinearLayout when constructed and keeps only the
 * title view, whose text setTitle changes.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class NavigationBarView extends LinearLayout {
    TextView titleView = null;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The layout is inflated with this view as parent, so its children become this bar's children.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_view_navigation_bar"), this);
        LinearLayout topContainer = (LinearLayout) view.findViewById(ResourceUtils.getId("navigation_right_view_group"));
        titleView = (TextView) view.findViewById(ResourceUtils.getId("navigation_title"));
        Button btnBackToGame = (Button) view.findViewById(ResourceUtils.getId("back_to_game"));
        ImageView logo = (ImageView) view.findViewById(ResourceUtils.getId("navigation_logo"));
        ImageView ivBack = (ImageView) view.findViewById(ResourceUtils.getId("navigation_back"));
        LinearLayout llBackContainer = (LinearLayout) view.findViewById(ResourceUtils.getId("navigation_left"));

    }

    public void setTitle(String title) {
        // Safe to call at any point after construction; if the layout has no title view, the call
        // does nothing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
