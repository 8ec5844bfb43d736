/*
 * Pairs a BaseFragment with an integer index in a mutable holder; the constructor sets both
 * through the setters, and nothing checks the index range or a null fragment.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 存储Fragment的实例
 */
public final class FragmentSlot {
    private int index;
    private BaseFragment fragment;

    public FragmentSlot(BaseFragment fragment, int index) {
        setIndex(index);
        setFragment(fragment);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

}
