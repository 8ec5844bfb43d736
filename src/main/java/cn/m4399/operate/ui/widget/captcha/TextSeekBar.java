/*
 * A SeekBar used as the captcha slider. It can jump or animate to a progress value, be turned on
 * or off for touch, and report progress changes, drag start and drag end to one listener.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The slider of the slider captcha: reports every change, the start and the end of a drag.
 */
public class TextSeekBar extends SeekBar {

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetTo(int progress) {
        // Jumps at once; like every progress change, this also reaches onSeekChanged once a
        // listener is set.
        setProgress(progress);
    }

    public void animateTo(int progress) {
        // Animates the progress property from its current value to the target over 300 ms. Each
        // step along the way also calls onSeekChanged.
        ObjectAnimator.ofInt(this, "progress", progress).setDuration(300).start();
    }

    public void setTouchable(boolean touchable) {
        // Uses the enabled state, so a disabled slider ignores touches and also changes its look.
        setEnabled(touchable);
    }

    public void setListener(final SeekBarListener listener) {
        // Replaces any earlier listener. It does not check fromUser, so changes made by code are
        // reported the same way as drags.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeekChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onSeekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onSeekEnd();
            }
        });
    }

    public interface SeekBarListener {
        void onSeekChanged(int progress);

        void onSeekStart();

        void onSeekEnd();
    }
}
