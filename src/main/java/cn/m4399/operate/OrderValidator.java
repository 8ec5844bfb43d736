/*
 * Check run before an order is placed; returning true lets the payment continue.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.Order;

public interface OrderValidator {
    /**
     * @return {@code true} 可以继续下单
     */
    boolean pay(FragmentActivity activity, Order order, int payType);
}
