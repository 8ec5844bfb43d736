/*
 * Static slot for the cashier's order amount: open() replaces it, open(null) clears it, and
 * getInstance() returns null while it is closed.
 */
package cn.m4399.operate;

/**
 * 收银台打开期间的订单金额，选代金券页据此判断页面是否有效。
 */
public class CouponInput {
    private static CouponInput instance;
    public final String money;

    private CouponInput(String money) {
        this.money = money;
    }

    public static CouponInput getInstance() {
        return instance;
    }

    public static void open(String money) {
        instance = money == null ? null : new CouponInput(money);
    }
}
