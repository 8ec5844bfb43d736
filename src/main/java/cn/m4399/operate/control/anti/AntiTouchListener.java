package cn.m4399.operate.control.anti;

import android.view.MotionEvent;

/**
 * 防沉迷弹窗触摸事件
 */
public interface AntiTouchListener {
    /**
     * 触摸事件
     */
    void onTouch(MotionEvent event);
}
