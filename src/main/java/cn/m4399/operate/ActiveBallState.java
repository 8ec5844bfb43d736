package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.AssistView;

/** States in which the player moves the ball: it stays where the finger put it. */
public abstract class ActiveBallState extends BallState {

    @Override
    public void onEnter(AssistView view) {
    }
}
