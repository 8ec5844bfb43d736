/*
 * Reads a view's colour from a colour string in its tag, and falls back to its default text colour
 * when the tag is null or cannot be parsed.
 */
package cn.m4399.operate;

import android.graphics.Color;
import android.widget.TextView;

public class TextColorUtil {

    public static int getTextColor(TextView textView) {
        String color = (String) textView.getTag();
        if (null != color) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return textView.getTextColors().getDefaultColor();
    }
}
