/*
 * A GridView that grows to fit its content so it can sit inside a ScrollView; it only passes its
 * constructor arguments through to ExpandableGridView.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.m4399.recharge.ui.widget.ExpandableGridView;

/**
 * 可放在 ScrollView 中、高度随内容伸缩的 GridView
 */
public class GridView4ScrollView extends ExpandableGridView {
    public GridView4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
