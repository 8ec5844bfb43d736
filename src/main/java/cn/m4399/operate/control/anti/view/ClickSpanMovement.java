/*
 * Maps a touch point inside a TextView to a character offset and fires the first ClickableSpan
 * found there when the finger lifts. getInstance creates one shared instance lazily and hands it
 * out to every caller.
 */
package cn.m4399.operate.control.anti.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

// Passes a tap to the ClickableSpan under the touch point
public class ClickSpanMovement extends BaseMovementMethod {
    private static ClickSpanMovement instance;

    private ClickSpanMovement() {
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean shouldCaptureEvent = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN;
        if (shouldCaptureEvent) {
            // Converts view coordinates to layout coordinates by removing the padding and adding
            // the current scroll, so a tap on scrolled text hits the right line and offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            boolean requireClick = link.length != 0;
            // DOWN is consumed without clicking so the widget keeps receiving the gesture; only UP
            // calls onClick, and only on the first of several overlapping spans.
            if (requireClick && action == MotionEvent.ACTION_UP) {
                link[0].onClick(widget);
            }
            return true;
        }
        // Every other event is consumed as well.
        return true;
    }

    public static ClickSpanMovement getInstance() {
        if (instance == null) {
            synchronized (ClickSpanMovement.class) {
                if (instance == null) {
                    instance = new ClickSpanMovement();
                }
            }
        }
        return instance;
    }
}
