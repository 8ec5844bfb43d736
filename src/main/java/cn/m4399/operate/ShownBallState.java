package cn.m4399.operate;

/** States whose ball is fully in view. */
public abstract class ShownBallState extends BallState {
}
