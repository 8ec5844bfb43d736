/*
 * Lets a payer move the pay screen to a fragment, or to its result page, for a given pay type.
 */
package cn.m4399.operate;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

public interface PayNavigator {
    void navigateTo(BaseFragment fragment, int payType);

    void navigateToResult(BaseFragment fragment, int payType);
}
