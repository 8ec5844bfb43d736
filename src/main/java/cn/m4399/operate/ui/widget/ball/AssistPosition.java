/*
 * Keeps the floating ball's pixel position and the screen edge it sits on, and derives from them
 * the pop window's spot and background, the close drop area and the window layout params. The
 * constructor converts fixed dp sizes to pixels once. It then restores x, y and direction from the
 * "setting" preferences when they are valid for the current orientation, or else places the ball
 * at the middle of the configured edge. updateDirection reclassifies the edge from a drag point,
 * and savePosition writes back the same keys the constructor reads. adjustPopForView reads
 * ballSize, which only layoutPopWindow sets, so layoutPopWindow has to run first.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import cn.m4399.operate.ActiveBallState;
import cn.m4399.operate.BallState;
import cn.m4399.operate.DockedBallState;
import cn.m4399.operate.HalfHiddenBallState;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ShownBallState;

public class AssistPosition {

    /**
     * Starts as the configured edge and is then replaced by the saved value or by updateDirection;
     * it picks every branch in the layout code.
     */
    private OperateCenterConfig.PopWinPosition direction;

    /**
     * x and y are the ball's pixel point, popX and popY are the pop window's top-left corner, and
     * the sizes are pixels converted from dp.
     */
    private int x, y,
            popX, popY,
            popWidth, popHeight,
            ballSize, ballPadding,
            closeWidth, closeHeight, closeMargin;

    private Activity activity;
    private SharedPreferences prefs;

    public AssistPosition(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        direction = OperateCenter.getInstance().getConfig().getPopWinPosition();

        closeWidth = ResourceUtils.dpToPx(300.0F);
        closeHeight = ResourceUtils.dpToPx(50.0F);
        closeMargin = ResourceUtils.dpToPx(8.0F);
        popWidth = ResourceUtils.dpToPx(200.0F);
        popHeight = ResourceUtils.dpToPx(50.0F);
        ballPadding = ResourceUtils.dpToPx(5.0F);

        if (hasSavedPosition()) {
            readSavedPosition();
        } else {
            resetDefaultPosition();
        }
    }

    /**
     * All four keys must exist and the stored orientation must equal the current config
     * orientation. For example, a point saved in landscape is ignored in portrait, so the default
     * edge position is used instead.
     */
    private boolean hasSavedPosition() {
        return prefs.contains("x_position")
                && prefs.contains("y_position")
                && prefs.contains("direction")
                && prefs.contains("screen_orentation")
                && prefs.getInt("screen_orentation", -1) == OperateCenter.getInstance().getConfig().getOrientation();
    }

    private void readSavedPosition() {
        // savePosition stores the coordinates as floats, so they are truncated back to int here.
        x = (int) prefs.getFloat("x_position", -1);
        y = (int) prefs.getFloat("y_position", -1);
        // valueOf throws if the stored string is not an enum constant name; savePosition writes
        // direction.name(), so values it wrote come back unchanged.
        direction = OperateCenterConfig.PopWinPosition.valueOf(prefs.getString("direction", ""));
    }

    // 获取屏幕实际高度
    private int getRealHeight() {
        int realHeight;

        // From API 17 this reads the full display size, including system bars; older versions fall
        // back to the display metrics height. Only toString uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新版本可用
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            realHeight = size.y;
        } else {
            realHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }
        return realHeight;
    }

    /**
     * Centres the ball on its edge. For example, on a 1080x1920 screen POS_RIGHT gives x=1080 and
     * y=960; >>1 halves the value.
     */
    private void resetDefaultPosition() {
        switch (direction) {
            case POS_LEFT:
                x = 0;
                y = (getScreenHeight() >> 1);
                break;
            case POS_RIGHT:
                x = getScreenWidth();
                y = (getScreenHeight() >> 1);
                break;
            case POS_TOP:
                x = getScreenWidth() >> 1;
                y = 0;
                break;
            case POS_BOTTOM:
                x = getScreenWidth() >> 1;
                y = getScreenHeight();
                break;
        }
    }

    /**
     * Sets popX and popY for the current edge and returns the drawable id of the matching pop
     * background. It also caches the view's size in ballSize for adjustPopForView.
     */
    public int layoutPopWindow(AssistView view) {

        int backgroundId;

        ballSize = view.getSize();

        //判断小球位于屏幕左半边还是右半边
        int halfWidth = getScreenWidth() >> 1;

        if (direction == OperateCenterConfig.PopWinPosition.POS_LEFT) {

            //小球位于屏幕左边
            popX = ballSize;

            // Near the top the pop window aligns with the ball's y. Otherwise it is raised so that
            // it ends 30px below y: with popHeight 150 and y 600, popY is 480.
            if (y < popHeight) {
                //距顶部不足弹窗高度
                popY = y;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_lt_bg");
            } else {
                //其余位置
                popY = (y - popHeight) + 30;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_lc_bg");
            }

        } else if (direction == OperateCenterConfig.PopWinPosition.POS_RIGHT) {

            //小球位于屏幕右边
            popX = getScreenWidth() - ballSize - popWidth - 20;

            if (y < popHeight) {
                //距顶部不足弹窗高度
                popY = y;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_rt_bg");
            } else {
                //其余位置
                popY = (y - popHeight) + 30;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_rc_bg");
            }

        } else if (direction == OperateCenterConfig.PopWinPosition.POS_TOP) {

            //小球位于屏幕上边
            popY = ballSize;

            // On the left half the pop window starts one padding right of the ball. On the right
            // half its right edge ends one padding inside the ball's right edge.
            if (x <= halfWidth) {
                //小球位于屏幕上左边
                popX = x + ballPadding;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_top_lt_bg");
            } else {
                //小球位于屏幕上右边
                popX = x + ballSize - popWidth - ballPadding;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_top_rt_bg");
            }
        } else {
            //小球位于屏幕下边
            popY = y - popHeight - (ballSize >> 1) - 20;

            if (x <= halfWidth) {
                //小球位于屏幕下左边
                popX = x + ballPadding;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_bottom_lb_bg");
            } else {
                //小球位于屏幕下右边
                popX = x + ballSize - popWidth - ballPadding;
                backgroundId = ResourceUtils.getDrawableId("m4399_ope_ball_pop_bottom_rb_bg");
            }
        }
        return backgroundId;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getCloseWidth() {
        return closeWidth;
    }

    public OperateCenterConfig.PopWinPosition getDirection() {
        return direction;
    }

    public int getCloseMargin() {
        return closeMargin;
    }

    /**
     * Display metrics can leave out system decor; getRealWidth is used instead when a display
     * cutout is declared.
     */
    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int getPopHeight() {
        return popHeight;
    }

    public int getPopWidth() {
        return popWidth;
    }

    public int getPopX() {
        return popX;
    }

    public int getPopY() {
        return popY;
    }

    // 获取屏幕实际宽度
    public int getRealWidth() {
        int realWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新版本可用
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            realWidth = size.x;
        } else {
            realWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return realWidth;
    }

    public int getX() {
        return x;
    }

    public Point getPoint() {
        return new Point(x, y);
    }

    public int getY() {
        return y;
    }

    /**
     * Returns true whenever the framework declares this resource, whatever its string value holds.
     */
    public boolean hasDisplayCutout() {
        return activity.getApplicationContext().getResources().getIdentifier(
                "config_mainBuiltInDisplayCutout", "string", "android") > 0;
    }

    /**
     * apply() writes asynchronously. The current orientation is stored so that hasSavedPosition
     * can reject the point after a rotation.
     */
    public void savePosition() {
        prefs.edit()
                .putFloat("x_position", x)
                .putFloat("y_position", y)
                .putString("direction", direction.name())
                .putInt("screen_orentation", OperateCenter.getInstance().getConfig().getOrientation())
                .apply();
    }

    @Override
    public String toString() {
        // Each call queries the real display size again.
        return "AssistPosition{" +
                "realW=" + getRealWidth() +
                ", realH=" + getRealHeight() +
                ", mX=" + x +
                ", mY=" + y +
                ", mPopWidth=" + popWidth +
                ", mPopHeigh=" + popHeight +
                ", mPopX=" + popX +
                ", mPopY=" + popY +
                ", mBallSize=" + ballSize +
                ", mBallPadding=" + ballPadding +
                '}';
    }

    public int getCloseHeight() {
        return closeHeight;
    }

    public Rect getCloseRect() {
        return computeCloseArea();
    }

    /**
     * Recomputes only the axis facing the ball's edge. Shown and Active states use the same
     * offsets as layoutPopWindow. HalfHidden and Docked states shift half a ball toward the edge:
     * with ballSize 150 on the left, popX becomes 75. Any other state leaves the pop position
     * unchanged.
     */
    public void adjustPopForView(BallState state) {
        int dH = ballSize >> 1;
        if (state instanceof ShownBallState || state instanceof ActiveBallState) {
            switch (direction) {
                case POS_LEFT:
                    popX = ballSize;
                    break;
                case POS_RIGHT:
                    popX = getScreenWidth() - ballSize - popWidth - 20;
                    break;
                case POS_TOP:
                    popY = ballSize;
                    break;
                case POS_BOTTOM:
                    popY = y - popHeight - (ballSize >> 1) - 20;
                    break;
            }
        } else if (state instanceof HalfHiddenBallState || state instanceof DockedBallState) {
            // 弹窗向边缘偏移半个小球
            switch (direction) {
                case POS_LEFT:
                    popX = ballSize - dH;
                    break;
                case POS_RIGHT:
                    popX = getScreenWidth() - ballSize - popWidth - 20 + dH;
                    break;
                case POS_TOP:
                    popY = ballSize - dH;
                    break;
                case POS_BOTTOM:
                    popY = y - popHeight - (ballSize >> 1) - 20 + dH;
                    break;
            }
        }
    }

    /**
     * The top sixth of the screen maps to TOP and the bottom sixth to BOTTOM, and the middle band
     * is split at half the width. For example, with height 1920 the sixth is 320, so y=200 gives
     * TOP and y=1700 gives BOTTOM.
     */
    public OperateCenterConfig.PopWinPosition updateDirection(int x, int y) {
        int halfWidth = getScreenWidth() >> 1;
        int sixthHeight = getScreenHeight() / 6;
        if (y <= sixthHeight) {
            direction = OperateCenterConfig.PopWinPosition.POS_TOP;
        } else if (y >= sixthHeight * 5) {
            direction = OperateCenterConfig.PopWinPosition.POS_BOTTOM;
        } else {
            Rect rectLeft = new Rect(0, sixthHeight, halfWidth, getScreenHeight() - sixthHeight);
            // The right rect reaches twice the screen width, so points past the right edge still
            // count. Points with x<0 match neither rect and keep the previous direction.
            Rect rectRight = new Rect(halfWidth, sixthHeight, getScreenWidth() << 1, getScreenHeight() - sixthHeight);
            if (rectLeft.contains(x, y)) {
                direction = OperateCenterConfig.PopWinPosition.POS_LEFT;
            } else if (rectRight.contains(x, y)) {
                direction = OperateCenterConfig.PopWinPosition.POS_RIGHT;
            }
        }
        return direction;
    }

    /**
     * Builds a sub-panel window tied to the given token. Top-left gravity makes params.x and
     * params.y offsets from the screen's top-left corner, and the title carries this object's
     * hash.
     */
    protected LayoutParams createLayoutParams(IBinder windowToken) {
        LayoutParams windowParams = new LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.width = LayoutParams.WRAP_CONTENT;
        windowParams.height = LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.flags = applyWindowFlags(windowParams.flags);
        windowParams.type = LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        windowParams.token = windowToken;
        windowParams.windowAnimations = -1;
        windowParams.setTitle("GameAssistantWindow:" + Integer.toHexString(hashCode()));
        return windowParams;
    }

    /**
     * Centres a closeWidth-wide box horizontally, with its top closeHeight+closeMargin above the
     * bottom edge. The bottom extends to twice the screen height so points below the screen still
     * count. With width 1080 and closeWidth 900, the box spans 90 to 990.
     */
    protected Rect computeCloseArea() {
        int x;
        if (hasDisplayCutout()) {
            x = getRealWidth() >> 1;
        } else {
            x = getScreenWidth() >> 1;
        }
        int top = getScreenHeight() - closeHeight - closeMargin;
        int bottom = getScreenHeight() << 1;
        return new Rect(x - (closeWidth >> 1), top, x + (closeWidth >> 1), bottom);
    }

    /**
     * Clears the listed flags and then sets only FLAG_NOT_FOCUSABLE, so the window never takes key
     * input focus.
     */
    protected int applyWindowFlags(int flags) {
        flags = flags & ~(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_NOT_FOCUSABLE);
        flags = flags | LayoutParams.FLAG_NOT_FOCUSABLE;
        return flags;
    }
}
