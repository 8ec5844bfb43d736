/*
 * Shrinks a TextView's measured height by the blank space below the glyph descent of its last
 * visible line. onMeasure lets TextView measure as usual, then subtracts computeBottomOffset. That
 * method reads line bounds into the two reusable Rects and takes font metrics from the layout's
 * paint. Each constructor creates the Rects, so they are ready before any measure pass.
 */
package cn.m4399.operate.control.anti.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalculateBottomTextView extends TextView {
    private Rect visibleLineBounds;
    private Rect lastLineBounds;

    public CalculateBottomTextView(Context context) {
        super(context);
        initRects();
    }

    // Space below the descent of the last visible line, trimmed from the measured height
    private int computeBottomOffset() {
        // getMaxLines only exists from API 16, so older devices keep the normal height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 0;
        }
        if (getLineCount() <= 0) {
            return 0;
        }
        int lastLineIndex = getLineCount() - 1;
        // getMaxLines returns a very large value when no limit is set; clamping it to the line
        // count makes the last line the visible one, e.g. 3 lines with no limit gives index 2.
        int maxLines = getMaxLines();
        if (maxLines > getLineCount()) {
            maxLines = getLineCount();
        }
        int visibleLineIndex = maxLines - 1;
        if (visibleLineIndex < 0) {
            return 0;
        }
        Layout layout = getLayout();
        // The return value is that line's baseline; the Rect receives the line's top and bottom.
        int visibleLineStart = getLineBounds(visibleLineIndex, visibleLineBounds);
        getLineBounds(lastLineIndex, lastLineBounds);
        int theoreticalBottom = layout.getHeight() - (lastLineBounds.bottom - visibleLineBounds.bottom);
        int actualBottom = getMeasuredHeight();
        // Trims only when the measured height equals the layout height minus the lines cut off by
        // maxLines; any other height is left untouched.
        if (actualBottom != theoreticalBottom) {
            return 0;
        }
        TextPaint textPaint = layout.getPaint();
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int visibleLineDescent = fm.descent;
        int visibleLineBottom = visibleLineStart + visibleLineDescent;
        // Example: baseline 40, descent 8 and line bottom 56 give a trim of 56 - 48 = 8 pixels.
        return visibleLineBounds.bottom - visibleLineBottom;
    }

    private void initRects() {
        visibleLineBounds = new Rect();
        lastLineBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        measuredHeight -= computeBottomOffset();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public CalculateBottomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects();
    }

    public CalculateBottomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRects();
    }
}
