/*
 * Callback that receives a PayResult.
 */
package cn.m4399.operate;

import cn.m4399.recharge.model.PayResult;

public interface PayResultListener {
    void onResult(PayResult result);
}
