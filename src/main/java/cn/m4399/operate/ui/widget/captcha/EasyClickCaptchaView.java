/*
 * Image view that records up to four taps and draws a numbered marker at each. On the fourth tap
 * it converts every tap from view pixels into a 544 by 306 space and reports them to its
 * ClickResultListener. Tap state lives in points and clickCount. Once four taps are stored, later
 * taps are ignored until clearPoints empties both.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点选控件，用于手势点选及点选标记绘制
 */
public class EasyClickCaptchaView extends ImageView {
    /**
     * Shared by all marker drawing; the color is switched between the two circles and the digit.
     */
    private Paint paint = new Paint();
    private List<ClickPoint> points = new ArrayList<>();
    private ClickResultListener listener;

    public EasyClickCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyClickCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run before this body, so spSize is already set here; the 14 sp label
        // is centered horizontally on each marker.
        paint.setTextSize(14 * spSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addPoint(int x, int y, int order) {
        points.add(new ClickPoint(x, y, order));
        invalidate();
    }

    public void clearPoints() {
        points.clear();
        // Resets the numbering so the next tap is labelled 1.
        clickCount = 1;
        invalidate();
    }

    private void drawPoint(Canvas canvas, int x, int y, int order) {
        final int pointRadius = 10;
        final float countRadius = 8.5f;
        paint.setColor(Color.WHITE);
        // A 10 dp white disc under an 8.5 dp colored disc leaves a 1.5 dp white ring.
        canvas.drawCircle(x, y, pointRadius * dipSize, paint);

        paint.setColor(Color.parseColor("#54ba3d"));
        canvas.drawCircle(x, y, countRadius * dipSize, paint);

        paint.setColor(Color.WHITE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent is positive, so subtracting their half-sum centers the
        // digit; for example, ascent -13 and descent 3 put the baseline 5 px below y.
        float fontBaseline = y - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(String.valueOf(order), x, fontBaseline, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (ClickPoint point : points) {
            drawPoint(canvas, point.pointX, point.pointY, point.order);
        }
    }

    /**
     * Label for the next tap, from 1 to 4; only clearPoints resets it.
     */
    int clickCount = 1;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-down events count, and the size check ignores taps once four markers exist.
        if (event.getAction() == MotionEvent.ACTION_DOWN && points.size() < 4) {
            System.out.println(event.getX() + "," + (int) event.getY());
            addPoint((int) event.getX(), (int) event.getY(), clickCount++);

            if (points.size() == 4 && null != listener) {
                // 换算到 544x306 的验证码图片坐标
                List<Pair<Integer, Integer>> captcha = new ArrayList<>();
                for (ClickPoint point : points) {
                    // For example, x 100 in a 272-wide view maps to 100*544/272 = 200. Multiplying
                    // first keeps integer precision.
                    int scaledX = point.pointX * 544 / getWidth();
                    int scaledY = point.pointY * 306 / getHeight();
                    captcha.add(new Pair<>(scaledX, scaledY));
                }
                listener.onPointsSelected(captcha);
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setListener(ClickResultListener listener) {
        this.listener = listener;
    }

    public interface ClickResultListener {
        void onPointsSelected(List<Pair<Integer, Integer>> points);
    }

    /**
     * Pixels per dp and per sp, taken from the display metrics when the view is created.
     */
    final float dipSize =
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

    final float spSize =
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());

    static class ClickPoint {
        int pointX;
        int pointY;
        int order;

        ClickPoint(int x, int y, int order) {
            this.pointX = x;
            this.pointY = y;
            this.order = order;
        }
    }
}
