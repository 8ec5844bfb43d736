/*
 * TextView that draws its text rotated about its center by a whole number of degrees. Measuring
 * and layout stay unrotated, so the rotated text may extend past the view's measured bounds.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {
  public RotateTextView(Context context) {
    super(context, null);
  }

  public RotateTextView(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.textViewStyle);
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
    super.onDraw(canvas);
    canvas.restore();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private int degrees;

  /**
   * Takes effect on the next draw only, because no invalidate is requested here; the default is 0.
   */
  public void setDegrees(int degrees) {
    this.degrees = degrees;
  }
}
