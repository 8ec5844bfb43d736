package cn.m4399.recharge.ui.fragment.abs;

/**
 * 某一渠道类型的输入页。
 */
public abstract class TypeFragment extends BaseFragment {
}
