package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.TouchHandler;

/** A locked ball after 3 s without a touch: docked; a touch shows it again, still locked. */
public class TimeoutBallState extends DockedBallState {

    public TimeoutBallState() {
        setLayoutName("m4399_ope_pop_logo_lock");
    }

    @Override
    public BallState nextState(TouchHandler.TouchEvent event) {
        return event == TouchHandler.TouchEvent.Touch ? new AssistLockHandler() : this;
    }
}
