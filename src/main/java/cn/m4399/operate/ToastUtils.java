/*
 * Shows short toasts and quietly ignores a null context or message.
 */
package cn.m4399.operate;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence msg, int duration) {
        if (context != null && msg != null) {
            // Any duration above LENGTH_LONG is clamped to it, so a millisecond value such as 3000
            // becomes LENGTH_LONG; smaller values pass through unchanged.
            Toast.makeText(context, msg, duration > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : duration).show();
        }
    }
}
