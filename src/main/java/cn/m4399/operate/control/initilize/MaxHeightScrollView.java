/*
 * Scroll view whose measured height is capped by a dimension resource, so tall content scrolls
 * instead of making the view taller.
 */
package cn.m4399.operate.control.initilize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.m4399.operate.ResourceUtils;

/**
 * maxHeight大于0时，则作为scrollView的最大高度
 */
public class MaxHeightScrollView extends ScrollView {
    /**
     * Set after the superclass constructor returns, from the same dimension whichever constructor
     * is used.
     */
    private int maxHeight = getResources().getDimensionPixelOffset(
            ResourceUtils.getDimenId("m4399_ope_announcement_dialog_scroll_height_big"));

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // Replaces the height spec with AT_MOST maxHeight, so shorter content keeps its own
            // height and taller content is capped and scrolls.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
