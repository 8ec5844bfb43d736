/*
 * Creates a channel-type input page from two flags; creation may throw RechargeException.
 */
package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.RechargeException;

public interface TypeFragmentFactory {
    TypeFragment createFragment(boolean isMultiMoneyCard, boolean isDueToDevice) throws RechargeException;
}
