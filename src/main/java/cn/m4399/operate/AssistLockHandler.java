/*
 * Models the locked floating assist ball as one state of a state machine. nextState maps touch
 * events to the next BallState, onBallStateChanged applies a transition to the view, and bind arms
 * a timer that feeds a Timeout event back in. A plain touch keeps the ball locked, a long press
 * unlocks it into DefaultBallState, and the timer moves it to TimeoutBallState.
 */
package cn.m4399.operate;

import android.os.Handler;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.StateBindable;
import cn.m4399.operate.ui.widget.ball.TouchHandler;

/**
 * Locked state of the assist ball. A long press unlocks it.
 */
public class AssistLockHandler extends ShownBallState implements StateBindable {

  public AssistLockHandler() {
    setLayoutName("m4399_ope_pop_logo_lock");
  }

  @Override
  public void onBallStateChanged(final AssistView view,
                                 final BallState ballState,
                                 final ChangeListener listener) {
    if (ballState instanceof TimeoutBallState) {
      // On timeout the ball first moves to a position derived from its current edge direction and
      // size; once that move completes, the callback places it at the timeout state's own
      // position.
      view.setPosition(computePosition(view.getPosition().getDirection(), view.getSize(), new Callback() {
        @Override
        public void onDone() {
          view.setPosition(ballState.getPosition());
        }
      }));
      ballState.collapse(view);
      // Only the timeout branch notifies the listener; the default branch repositions and
      // collapses without calling it.
      listener.onStateChanged();
    } else if (ballState instanceof DefaultBallState) {
      view.setPosition(ballState.getPosition());
      view.setPosition(getInitialPosition());
      ballState.collapse(view);
    } else {
      Logger.info("assist not change");
    }
  }

  @Override
  public BallState nextState(TouchHandler.TouchEvent event) {
    // Starting from this means a plain touch, or any event without a case, leaves the ball locked.
    BallState state = this;
    switch (event) {
      case Touch:
        if (null != SdkCore.getInstance().getFloatingBall().getPopupMenu()
                && SdkCore.getInstance().getFloatingBall().getPopupMenu().isShowing()) {
          ToastUtils.show(
                  SdkCore.getInstance().getFloatingBall().getContext(),
                  ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
          SdkCore.getInstance().getFloatingBall().getPopupMenu().dismiss();
        }
        break;
      case LongPress:
        ToastUtils.show(
                SdkCore.getInstance().getFloatingBall().getContext(),
                ResourceUtils.getString("m4399_ope_pop_unlock_prompt"));
        state = new DefaultBallState();
        break;
      case Timeout:
        state = new TimeoutBallState();
        break;
      default:
        break;
    }
    return state;
  }

  @Override
  public void collapse(AssistView view) {
    view.collapse();
  }

  @Override
  public void bind(final TouchHandler.TouchListener listener, Handler handler) {
    // The Timeout event is posted 3000 ms after binding, and the listener is checked for null when
    // the task runs, not when it is posted.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (null != listener) {
          listener.onEvent(TouchHandler.TouchEvent.Timeout);
        }
      }
    }, 3000);
  }
}
