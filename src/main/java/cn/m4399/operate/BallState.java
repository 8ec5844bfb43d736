package cn.m4399.operate;

import android.graphics.Point;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.TouchHandler;

/**
 * A state of the floating ball: which event leads to which state (nextState), how the view changes
 * on the way (onBallStateChanged), the logo it shows (style) and where it sits relative to its edge
 * (position: an offset, (0,0) is fully shown).
 */
public abstract class BallState {

    /** Ball logo drawables, one per OperateCenterConfig.PopLogoStyle. */
    public static final String[] STYLES = {"m4399_ope_pop_logo_one", "m4399_ope_pop_logo_two",
            "m4399_ope_pop_logo_three", "m4399_ope_pop_logo_four"};

    protected int styleIndex = OperateCenter.getInstance().getConfig().getPopLogoStyle();
    protected Runnable timeoutTask;
    private String style;
    private Point position = new Point();

    public BallState nextState(TouchHandler.TouchEvent event) {
        return this;
    }

    public final BallState next(TouchHandler.TouchEvent event) {
        return nextState(event);
    }

    /** Shows the next state on the view; the listener runs once the view shows it. */
    public void onBallStateChanged(AssistView view, BallState next, ChangeListener listener) {
        next.collapse(view);
        listener.onStateChanged();
    }

    public void switchTo(AssistView view, BallState next, final ReuseCallback callback) {
        onBallStateChanged(view, next, new ChangeListener() {
            @Override
            public void onStateChanged() {
                callback.reuse();
            }
        });
    }

    public final void transitionTo(AssistView view, BallState next, final TransitionCallback callback) {
        switchTo(view, next, new ReuseCallback() {
            @Override
            public void reuse() {
                callback.onTransitionEnd();
            }
        });
    }

    /** Puts this state's look and place on the view. */
    public void collapse(AssistView view) {
        view.applyStyle(getStyle());
        onEnter(view);
    }

    public void onEnter(AssistView view) {
        view.setPosition(getPosition());
    }

    protected Animation createAnimation(Point from, int size, final AnimationCallback callback) {
        Animation anim = new AlphaAnimation(1f, 0.5f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    /** The offset that hides half of a ball of this size behind the edge; done runs once it is set. */
    protected Point computePosition(OperateCenterConfig.PopWinPosition edge, int size, Callback done) {
        int half = size >> 1;
        switch (edge) {
            case POS_LEFT:
                position = new Point(-half, 0);
                break;
            case POS_RIGHT:
                position = new Point(half, 0);
                break;
            case POS_TOP:
                position = new Point(0, -half);
                break;
            default:
                position = new Point(0, half);
        }
        if (done != null) done.onDone();
        return position;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public String getAppearance() {
        return getStyle();
    }

    protected void setLayoutName(String name) {
        setStyle(name);
    }

    public Point getPosition() {
        return position;
    }

    public Point getRegion() {
        return getPosition();
    }

    protected Point getInitialPosition() {
        return new Point();
    }

    public interface TransitionCallback {
        void onTransitionEnd();
    }

    public interface ReuseCallback {
        void reuse();
    }

    public interface ChangeListener {
        void onStateChanged();
    }

    public interface AnimationCallback {
        void onAnimationEnd();
    }

    public interface Callback {
        void onDone();
    }
}
