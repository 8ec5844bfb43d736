/*
 * Manages the bubble shown next to the floating ball as a separate window added through the
 * activity's WindowManager. show() asks the ball's AssistPosition for the background, the window
 * parameters, the width and the x/y position, and can shift them for a BallState. followState then
 * moves the bubble as the state changes. The dismissed flag is the only show state: show works
 * only while it is set, and followState and dismiss work only while it is clear. Clicks on the
 * content, the next button and the close button are passed to one ClickListener, which is also
 * told when the bubble is dismissed.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.BallState;
import cn.m4399.operate.NoticeItem;
import cn.m4399.operate.ResourceUtils;

/**
 * A bubble next to the floating ball (tips, the message prompt, a notice, the coupon prompt): a
 * small window placed by the ball's AssistPosition.
 */
public class AssistPopView extends LinearLayout implements View.OnClickListener {

    private TextView title, content, next;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private AssistPosition position;
    private ClickListener listener;
    /**
     * Starts true, so the first show() is allowed and dismiss() before any show() does nothing.
     */
    private boolean dismissed = true;

    public AssistPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the child views once after inflation, so the view must be created from its layout
     * before any setter or show() is used.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(ResourceUtils.getId("pop_title"));
        content = (TextView) findViewById(ResourceUtils.getId("pop_content"));
        next = (TextView) findViewById(ResourceUtils.getId("pop_next"));
        content.setOnClickListener(this);
        next.setOnClickListener(this);
        findViewById(ResourceUtils.getId("pop_close")).setOnClickListener(this);
    }

    public void show(Activity activity, AssistView view) {
        show(activity, view, null);
    }

    public void show(Activity activity, AssistView view, BallState state) {
        // A second show() while the bubble is visible is ignored, which prevents adding the same
        // view to the window manager twice.
        if (!dismissed) return;
        position = view.getPosition();
        windowManager = activity.getWindowManager();
        // layoutPopWindow both works out the bubble's side of the ball and returns the matching
        // background, so it runs before the position is read.
        setBackgroundResource(position.layoutPopWindow(view));
        params = position.createLayoutParams(activity.getWindow().getDecorView().getWindowToken());
        params.width = position.getPopWidth();
        // Only a given state shifts the bubble; without one, the position comes straight from
        // AssistPosition.
        if (state != null) position.adjustPopForView(state);
        params.x = position.getPopX();
        params.y = position.getPopY();
        windowManager.addView(this, params);
        dismissed = false;
    }

    public void followState(BallState state) {
        // Does nothing while hidden, because params and windowManager are set only after show()
        // and updateViewLayout needs an attached view.
        if (dismissed) return;
        position.adjustPopForView(state);
        params.x = position.getPopX();
        params.y = position.getPopY();
        windowManager.updateViewLayout(this, params);
    }

    public void dismiss() {
        if (dismissed) return;
        // The flag is set before removal and before the listener runs, so a dismiss() called again
        // from onDismiss returns at once.
        dismissed = true;
        windowManager.removeViewImmediate(this);
        if (listener != null) listener.onDismiss();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isShowing() {
        return !isDismissed();
    }

    public void setTitle(String text) {
        title.setText(text);
        // An empty or null title hides the title view completely, so the bubble shrinks to its
        // content.
        title.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setContent(CharSequence text) {
        content.setText(text);
    }

    /** 1 shows the "next" button, 0 hides it. */
    public void setNext(int show) {
        next.setVisibility(show == 1 ? VISIBLE : GONE);
    }

    /**
     * A notice shows only its subject, with no title and no next button.
     */
    public void setCustomContent(NoticeItem notice) {
        setTitle("");
        setContent(notice.getSubject());
        setNext(0);
    }

    public void setViewClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than content and next is the close button, the third view that
        // onFinishInflate wires to this handler.
        if (listener == null) return;
        if (v == content) listener.onContentClick();
        else if (v == next) listener.onNextClick();
        else listener.onCloseClick();
    }

    public interface ClickListener {
        void onContentClick();

        void onNextClick();

        void onDismiss();

        void onCloseClick();
    }
}
