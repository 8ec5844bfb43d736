/*
 * Horizontal bar of two text buttons whose clicks are forwarded to one replaceable
 * NavClickListener. The left button stretches over the free width, and the right one starts hidden
 * until showRightButton(true).
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 收银台页顶部导航条：左边返回，右边可选按钮。
 */
public class RechargeNavBarView extends LinearLayout {
    private final TextView left;
    private final TextView right;
    /**
     * Null until setOnClickListener is called; taps made before then are ignored.
     */
    private NavClickListener listener;

    public interface NavClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public RechargeNavBarView(Context context) {
        this(context, null);
    }

    public RechargeNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        left = new TextView(context);
        right = new TextView(context);
        right.setVisibility(GONE);
        // Zero width with weight 1 lets the left text take all the space the right button leaves,
        // which pushes that button to the end.
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void setLeftText(String text) {
        left.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public void showRightButton(boolean show) {
        right.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftEnabled(boolean enabled) {
        left.setEnabled(enabled);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it sets only the bar's
     * listener, not a click handler on the bar itself. A later call replaces the earlier listener.
     */
    public void setOnClickListener(NavClickListener listener) {
        this.listener = listener;
    }
}
