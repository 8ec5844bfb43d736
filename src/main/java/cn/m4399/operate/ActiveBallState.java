package cn.m4399.operate;

/** States in which the player is moving the ball; it is fully in view. */
public abstract class ActiveBallState extends BallState {
}
