package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.AssistView;

/** States whose ball hides half of itself behind its screen edge. */
public abstract class HalfHiddenBallState extends BallState {

    @Override
    public void onEnter(AssistView view) {
        view.setPosition(computePosition(view.getPosition().getDirection(), view.getSize(), null));
    }
}
