/*
 * Stand-in for the SmoothProgressBar library's view (com.github.castorflex.smoothprogressbar, repackaged
 * here by the SDK): an indeterminate horizontal progress bar. The library's own resources would need a
 * second aapt pass in the build, so this plain ProgressBar takes its place.
 */
package cn.m4399.recharge.thirdparty.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
