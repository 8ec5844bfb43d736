/*
 * Shows a message view as a non-focusable panel at the top centre of the SDK's current activity
 * window. setContent must come first: it renders the bubble's content as HTML and makes the text
 * clickable only when the bubble has a link. show then adds the view, and dismiss removes it if it
 * is still attached.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;

/**
 * 防沉迷浮窗：在当前 Activity 顶部显示一条消息，点击打开链接
 */
public class BubbleWindow {
    private View content;
    private WindowManager windowManager;

    public BubbleWindow setContent(View content, BubbleEntity bubble, View.OnClickListener onLink) {
        this.content = content;
        TextView message = (TextView) content.findViewById(ResourceUtils.getId("m4399_ope_id_banner_message"));
        message.setText(Html.fromHtml(bubble.getContent()));
        if (bubble.getLink() != null) {
            message.setOnClickListener(onLink);
        }
        return this;
    }

    public BubbleWindow show() {
        Activity activity = SdkCore.getInstance().getActivity();
        // With no activity, a finishing one or no content, nothing is added and windowManager is
        // left untouched, so dismiss before any successful show does nothing.
        if (activity == null || activity.isFinishing() || content == null) return this;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // TYPE_APPLICATION_PANEL needs the parent window's token, which is taken from the
        // activity's decor view.
        params.token = activity.getWindow().getDecorView().getWindowToken();
        // FLAG_NOT_FOCUSABLE leaves key input with the game window beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(content, params);
        return this;
    }

    public void dismiss() {
        if (windowManager != null && content != null && content.getParent() != null) {
            windowManager.removeViewImmediate(content);
        }
    }
}
