/*
 * Image view that spins its drawable while loading. A long linear ValueAnimator feeds
 * onAnimationUpdate, which turns the value into an angle, and onDraw rotates the canvas about the
 * center by that angle. finishLoading only requests a stop. The spin then continues until the
 * angle comes within 10 degrees of 0.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoadingView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator = ValueAnimator.ofInt(Integer.MAX_VALUE / 10);
    private float speed = 5;
    private int rotation = 0;
    private boolean stopping = false;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        // Setting the duration to Integer.MAX_VALUE milliseconds keeps the spin going for as long
        // as loading lasts.
        animator.setDuration(Integer.MAX_VALUE);
    }

    public void startLoading() {
        // Disabled while spinning so taps do not trigger its click listener; finishLoading enables
        // it again.
        setEnabled(false);
        stopping = false;
        // Clears any pending stop, and a spin that is still running just continues.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void finishLoading() {
        this.setEnabled(true);
        stopping = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // For example, value 100 at speed 5 gives 500 mod 360 = 140 degrees.
        rotation = (int) (((Integer) (animation.getAnimatedValue())) * speed % 360.0f);
        // 结束加载后，转回接近 0 度时停止
        if (stopping && (rotation < 10 || rotation > 350)) {
            // Snaps to 0 so the icon comes to rest upright.
            rotation = 0;
            animator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setSpeed(float val) {
        speed = val;
    }
}
