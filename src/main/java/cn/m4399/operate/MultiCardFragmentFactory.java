/*
 * Builds the fragment for the multi-tier screen; whatever the two flags say, it returns a new
 * MultiCardMissFragment and never throws its declared exception.
 */
package cn.m4399.operate;

import cn.m4399.recharge.model.RechargeException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;

/** 创建多档位界面的工厂类。 */
public class MultiCardFragmentFactory implements TypeFragmentFactory {
    @Override
    public TypeFragment createFragment(
            boolean isMultiMoneyCard,
            boolean isDueToDevice) throws RechargeException {
        return new MultiCardMissFragment();
    }
}
