/*
 * Small bitmap helpers for the slider captcha. One scales a picture to a given height with the
 * same aspect ratio, one draws a copy with rounded corners, and one converts dp values to pixels
 * for the screen density.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {
    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        // Null input, a non-positive target height or an empty source returns the original bitmap
        // unchanged.
        if (bitmap == null || height <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }
        // Keeps the aspect ratio with integer maths and at least one pixel. Example: 300x150
        // scaled to height 60 gives 300 * 60 / 150 = 120 wide.
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Draws into a new ARGB_8888 bitmap of the same size. The area outside the rounded
        // rectangle stays transparent, and the source bitmap is left as it was.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
