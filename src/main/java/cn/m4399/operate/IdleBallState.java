package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.TouchHandler;

/** After 3 s without a touch the ball hides half of itself; a touch brings it back. */
public class IdleBallState extends HalfHiddenBallState {

    public IdleBallState() {
        setStyle(STYLES[styleIndex]);
    }

    @Override
    public BallState nextState(TouchHandler.TouchEvent event) {
        return event == TouchHandler.TouchEvent.Touch ? new DefaultBallState() : this;
    }
}
