/*
 * Implements the floating ball as a small window added through the activity's WindowManager.
 * attach() must run first: it binds the logo and dot, creates the window parameters from
 * AssistPosition and adds the window. Touches go to a TouchHandler. It decides when a drag starts,
 * gets the raw events during a drag, and is told about long presses. During a drag, moveTo follows
 * the finger; dropAt docks the ball at the nearest edge and saves the place. The window's
 * on-screen position is the stored position clamped to the screen, plus an offset that can push
 * the ball beyond the edge. A background ping can report the network delay to a PingReceiver.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.BallState;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.Ping;
import cn.m4399.operate.ResourceUtils;

/**
 * The floating ball: a small window over the activity. It turns touches into the TouchHandler's
 * events, sits at its AssistPosition (an edge and a point) shifted by the state's offset, and
 * reports the network delay to a PingReceiver.
 */
public class AssistView extends FrameLayout {

    private ImageView logo;
    private View dot;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private AssistPosition position;
    private TouchHandler handler;
    /**
     * Added after clamping, so a non-zero offset can move the ball partly off screen; zero keeps
     * it fully visible.
     */
    private Point offset = new Point();
    /**
     * True while the TouchHandler treats the current gesture as a drag.
     */
    private boolean dragging;
    private PingReceiver pingReceiver;

    /**
     * Posted on ACTION_DOWN and cancelled on up, cancel or when a drag starts, so it fires only
     * for a finger held still past the system long-press timeout.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            handler.onLongPress();
        }
    };

    public AssistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(Activity activity, TouchHandler handler, AssistPosition position, AttachCallback callback) {
        this.handler = handler;
        // Without a saved position, a fresh AssistPosition is created for this activity.
        this.position = position != null ? position : new AssistPosition(activity);
        logo = (ImageView) findViewById(ResourceUtils.getId("ball_logo"));
        dot = findViewById(ResourceUtils.getId("ball_dot"));
        windowManager = activity.getWindowManager();
        params = this.position.createLayoutParams(activity.getWindow().getDecorView().getWindowToken());
        // The view has no parent yet, so layoutWindow only fills in params here, and addView then
        // uses them.
        layoutWindow();
        windowManager.addView(this, params);
        callback.onAttached();
    }

    private void layoutWindow() {
        int size = getSize();
        // Clamps the stored point so the whole ball fits on screen, then adds the offset. Example:
        // screen width 1080, size 120, stored x 1050 give min(1050, 960) = 960, then 960 +
        // offset.x.
        params.x = Math.max(0, Math.min(position.getX(), position.getScreenWidth() - size)) + offset.x;
        params.y = Math.max(0, Math.min(position.getY(), position.getScreenHeight() - size)) + offset.y;
        // updateViewLayout is called only once the view is in the window.
        if (getParent() != null) windowManager.updateViewLayout(this, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) removeCallbacks(longPress);
        // The end of a drag goes to the handler as a raw event, and the flag is cleared without
        // asking onTouch again.
        if (action == MotionEvent.ACTION_UP && dragging) {
            dragging = false;
            handler.onRawTouch(event);
            return true;
        }
        // The handler decides on each event whether this is a drag. Once it is, the long press is
        // cancelled and every event is also passed on raw.
        dragging = handler.onTouch(event);
        if (dragging) {
            removeCallbacks(longPress);
            handler.onRawTouch(event);
        }
        // Always consumes the event, so the ball receives the whole gesture.
        return true;
    }

    /** Follows the finger: the ball's centre under (x, y) in screen pixels. */
    public void moveTo(int x, int y) {
        // Half the size is subtracted so the centre sits under the finger. Example: size 120,
        // finger at (500, 300) puts the window at (440, 240).
        params.x = x - (getSize() >> 1);
        params.y = y - (getSize() >> 1);
        windowManager.updateViewLayout(this, params);
    }

    /** Docks the ball at the edge nearest to where it was dropped and remembers the place. */
    public void dropAt(int x, int y) {
        int size = getSize();
        // updateDirection picks the edge from the drop point, and the chosen axis snaps to 0 or to
        // the far edge.
        OperateCenterConfig.PopWinPosition edge = position.updateDirection(x, y);
        int right = position.getScreenWidth() - size, bottom = position.getScreenHeight() - size;
        // Example: screen 1080 wide, size 120, dropped at x 900 and docked right gives x = 960. On
        // a top or bottom dock, x is instead centred on the finger, 900 - 60 = 840.
        x = edge == OperateCenterConfig.PopWinPosition.POS_LEFT ? 0
                : edge == OperateCenterConfig.PopWinPosition.POS_RIGHT ? right : x - (size >> 1);
        y = edge == OperateCenterConfig.PopWinPosition.POS_TOP ? 0
                : edge == OperateCenterConfig.PopWinPosition.POS_BOTTOM ? bottom : y - (size >> 1);
        // Both coordinates are clamped again, so a centred value near a corner still keeps the
        // whole ball on screen.
        position.setX(Math.max(0, Math.min(x, right)));
        position.setY(Math.max(0, Math.min(y, bottom)));
        // The position is saved before the layout, so the next attach with this AssistPosition
        // starts from the docked place.
        position.savePosition();
        layoutWindow();
    }

    public AssistPosition getPosition() {
        return position;
    }

    public void setPosition(Point offset) {
        // null means no offset. Before attach, params is null, so the offset is only stored until
        // the first layout.
        this.offset = offset == null ? new Point() : offset;
        if (params != null) layoutWindow();
    }

    public void apply(Point region) {
        setPosition(region);
    }

    public void apply(String appearance) {
        applyStyle(appearance);
    }

    public int getSize() {
        // The logo's layout width is used as the ball's size for both width and height in every
        // position calculation.
        return logo.getLayoutParams().width;
    }

    public void applyStyle(String style) {
        logo.setImageResource(ResourceUtils.getDrawableId(style));
    }

    public void showDefaultStyle() {
        reset();
        // The config's logo style value is used as an index into BallState.STYLES.
        applyStyle(BallState.STYLES[OperateCenter.getInstance().getConfig().getPopLogoStyle()]);
    }

    /** Back to fully in view, no animation. */
    public void reset() {
        logo.clearAnimation();
        setPosition(new Point());
    }

    public void collapse() {
        reset();
    }

    public void playAnimation(Animation animation) {
        logo.startAnimation(animation);
    }

    public void showDot() {
        dot.setVisibility(VISIBLE);
    }

    public void hideDot() {
        dot.setVisibility(GONE);
    }

    public void release() {
        removeCallbacks(longPress);
        // Clearing the receiver makes a ping result that arrives later be dropped instead of
        // delivered.
        pingReceiver = null;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /** Measures the delay to the SDK's server once, off the main thread, and reports it. */
    public void setPingReceiver(PingReceiver receiver) {
        pingReceiver = receiver;
        // The application context and a main-looper Handler are captured, so the background thread
        // needs nothing from the view and posts its result back to the main thread.
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Pings only the host part of the API base URL. Each call starts a new thread and
                // measures once.
                final int ms = Ping.ping(context, Uri.parse(ApiEndpoints.BASE_URL).getHost());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so release() or a newer
                        // receiver set before then decides who gets the value.
                        if (pingReceiver != null) pingReceiver.updatePing(ms);
                    }
                });
            }
        }).start();
    }

    public interface AttachCallback {
        void onAttached();
    }

    public interface PingReceiver {
        void updatePing(int avgSpeedMs);
    }

    public interface PingListener extends PingReceiver {
    }
}
