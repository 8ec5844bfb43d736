/*
 * View that draws one horizontal dashed line across its full width at its vertical center, 1 dp
 * thick in the color resource given.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.m4399.operate.ResourceUtils;

/**
 * 水平虚线
 */
public class DashLineView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(ResourceUtils
                .color("m4399_rec_color_dash_line")));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ResourceUtils.dip2px(1));
        // Dash pattern: 6 px drawn, then a 4 px gap, starting at phase 0.
        PathEffect effect = new DashPathEffect(new float[]{6, 4}, 0);
        paint.setPathEffect(effect);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int startY = getHeight() / 2;
        // The path is rebuilt from the current size on every draw; reset keeps earlier segments
        // from piling up.
        path.reset();
        path.moveTo(0, startY);
        path.lineTo(getWidth(), startY);
        canvas.drawPath(this.path, this.paint);
    }
}
