/*
 * Maps a millisecond duration onto Toast's two lengths: over 2000 ms is long, otherwise short.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class DurationToast {
    public static void show(Context context, String msg, int millis) {
        Toast.makeText(context, msg, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
