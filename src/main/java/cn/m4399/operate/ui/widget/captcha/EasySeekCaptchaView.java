/*
 * Image view that draws a block bitmap over a background at a horizontal offset. moveTo sets the
 * offset from slider progress, clamped and shifted by minOffset. animateBack slides the block to
 * zero over 300 ms and then runs a callback, and setBlocks swaps in new images and resets the
 * offset. Width and height come from layout attributes, so getW and getH work before measurement.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 滑动控件，用于实时滑块移动
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EasySeekCaptchaView extends ImageView {
    /**
     * Must be set through setBlocks before the view draws, because onDraw reads its block.
     */
    private BlockImages blocks;
    /**
     * The block's left edge in view pixels, relative to the background.
     */
    private int offset;
    /**
     * Its update listener writes offset, and each animateBack replaces its end listener.
     */
    private ValueAnimator animator = ValueAnimator.ofInt();
    private int viewWidth;
    private int viewHeight;
    private int minOffset;

    public EasySeekCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySeekCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(
                attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});

        // 从布局属性中读取控件的宽高
        viewWidth = array.getDimensionPixelSize(0, -1);
        // getDimensionPixelSize falls back to -1 when an attribute is missing.
        viewHeight = array.getDimensionPixelSize(1, -1);

        array.recycle();

        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame copies the animated value into offset and redraws, so the
                        // block follows the animation.
                        offset = (int) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        animator.setDuration(300);
    }

    public void setBlocks(BlockImages blocks) {
        // The previous images are recycled before they are replaced.
        if (null != this.blocks) {
            this.blocks.block.recycle();
            this.blocks.background.recycle();
        }

        setImageBitmap(blocks.background);
        this.blocks = blocks;
        offset = 0;
        invalidate();
    }

    // 设置最小偏移量
    public void setMinOffset(int offset) {
        minOffset = offset;
    }

    public void animateBack(final SeekFinishListener listener) {
        // Removing the old end listener before cancel keeps the cancelled run from firing the
        // earlier callback. The update listener is a separate list and stays in place.
        animator.removeAllListeners();
        animator.cancel();
        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (null != listener) {
                            listener.onFinished();
                        }
                    }
                });
        animator.setIntValues(offset, 0);
        animator.start();
    }

    // 按进度移动滑块，偏移量以最小偏移量为起点
    public void moveTo(int offset) {
        // 拖动范围控制
        if (offset < minOffset) {
            offset = minOffset;
        } else if (offset > viewWidth - viewWidth / 12) {
            offset = viewWidth - viewWidth / 12;
        }

        // With width 600 and minOffset 50, progress 30 stores 0 and progress 700 stores 500.
        this.offset = offset - minOffset;

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The block is drawn at the top edge, over the background drawn by super.
        canvas.drawBitmap(blocks.block, offset, 0, null);
    }

    public int getW() {
        return viewWidth;
    }

    public int getH() {
        return viewHeight;
    }

    public int getOffset() {
        return offset;
    }

    public interface SeekFinishListener {
        void onFinished();
    }
}
