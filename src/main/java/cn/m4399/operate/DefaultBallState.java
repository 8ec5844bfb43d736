/*
 * Default state of the floating ball in a state machine of BallState objects. nextState maps a
 * touch event to the next state, switchTo applies that change to the AssistView, and bind arms a
 * 3-second timer that feeds a Timeout event back through the listener. Going to the idle state
 * plays an animation and applies the new style only when it ends, while going to the lock state
 * resets the view and applies the style at once.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.view.animation.Animation;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.StateBindable;
import cn.m4399.operate.ui.widget.ball.TouchHandler;

/**
 * 悬浮球的默认状态：拖动、长按或 3 秒超时后切换到其他状态。
 *
 * @see BallState
 */

public class DefaultBallState extends ShownBallState implements StateBindable {

    public DefaultBallState() {
        // The style comes from the shared STYLES table at styleIndex, a field inherited from
        // ShownBallState.
        setStyle(BallState.STYLES[styleIndex]);
    }

    @Override
    public void switchTo(final AssistView assistView, final BallState state, BallState.ReuseCallback reuseCallBack) {
        // For idle, applyStyle and onEnter wait for the animation's end, but reuseCallBack.reuse()
        // runs right after the animation starts.
        if (state instanceof IdleBallState) {
            // Occur animation on assistView.
            Animation anim = createAnimation(assistView.getPosition().getPoint(),
                    assistView.getSize(),
                    new AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            assistView.applyStyle(state.getStyle());
                            state.onEnter(assistView);
                        }
                    });
            Logger.verbose("enter the thread is:" + Thread.currentThread().getName());
            assistView.playAnimation(anim);

            reuseCallBack.reuse();
        } else if (state instanceof AssistLockHandler) {
            // Lock state: reset, then style, then onEnter, all synchronously on the calling
            // thread.
            assistView.reset();

            assistView.applyStyle(state.getStyle());
            state.onEnter(assistView);
        } else {

            // Any other target state leaves the view unchanged.
            Logger.verbose("assist not change");
        }
    }


    @Override
    public BallState nextState(TouchHandler.TouchEvent event) {
        // Events with no case below keep this same state.
        BallState next = this;

        switch (event) {
            case Drag:
                next = new DragBallState();
                break;

            case LongPress:
                // A long press shows a prompt toast before returning the lock state.
                ToastUtils.show(SdkCore.getInstance().getFloatingBall().getContext(),
                        ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
                next = new AssistLockHandler();
                break;

            case Timeout:
                next = new IdleBallState();
                break;
        }
        return next;
    }


    @Override
    public void onEnter(AssistView assistView) {
        assistView.showDefaultStyle();
    }

    @Override
    public void bind(final TouchHandler.TouchListener listener, final Handler handler) {
        // Kept in the inherited timeoutTask field.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.verbose("setEventReceiver the thread is:" + Thread.currentThread().getName());
                // With a null listener the task does nothing when it fires.
                if (listener != null) {
                    listener.onEvent(TouchHandler.TouchEvent.Timeout);

                    // Removes any still-queued copy of this runnable from the handler.
                    handler.removeCallbacks(this);
                }
            }
        };

        handler.postDelayed(timeoutTask,
                // Send a timeout event after 3 seconds.
                3000);
    }

}
