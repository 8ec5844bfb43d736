package cn.m4399.operate;

import cn.m4399.operate.ui.widget.ball.TouchHandler;

/** The ball follows the finger; every move is a new state so that the view follows it. */
public class DragBallState extends ActiveBallState {

    public DragBallState() {
        setStyle(STYLES[styleIndex]);
    }

    @Override
    public BallState nextState(TouchHandler.TouchEvent event) {
        switch (event) {
            case Drag:
                return new DragBallState();
            case Drop:
                return new DefaultBallState();
            default:
                return this;
        }
    }
}
