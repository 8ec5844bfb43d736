/*
 * A single static slot for the pay flow's finish callback; PayCenter.recharge overwrites it on
 * each call.
 */
package cn.m4399.operate;

/**
 * 把支付流程的结束交回游戏：PayCenter.recharge 设置 listener。
 */
public class PayFinishNotifier {
    public static Listener listener;

    public interface Listener {
        void onPayFinished(boolean success, int code, String tips);
    }
}
