/*
 * Link movement method for TextViews that opens a tapped URL in a WapDialog in place of the
 * default link action. It handles only down and up touches, both of which it consumes when they
 * land on a link. It maps the touch to a character offset, highlights the link under the finger on
 * down, and opens its URL on up.
 */
package cn.m4399.operate.control.initilize;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ui.widget.WapDialog;

public class UrlClickMovement extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView tv, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by taking off padding and adding
            // scroll; a touch at x 120 with left padding 20 and no scroll gives layout x 100.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at the offset finds any URL span covering that character; only the
            // first one is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {

                    String url = link[0].getURL();
                    Context context = tv.getContext();
                    new WapDialog(context, url).show();
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                return true;
            } else {
                // Touching outside a link clears a highlight left by an earlier down touch before
                // the default handling runs.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(tv, buffer, event);
    }
}
