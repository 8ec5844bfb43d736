package cn.m4399.operate;

/** Locked states whose ball is docked half behind its edge. */
public abstract class DockedBallState extends HalfHiddenBallState {
}
