/*
 * Type codes 0, 2, 7, 8, 9 and 10 each create a new fragment instance; any other code throws
 * IllegalArgumentException before any arguments are set.
 */
package cn.m4399.operate;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ui.fragment.AccountFragment;
import cn.m4399.operate.ui.fragment.ActivationFragment;
import cn.m4399.operate.ui.fragment.PhoneBindFragment;

/**
 * CommonActivity 的页面：按 fragment_type 创建对应的 Fragment，参数原样传入。
 */
public class FragmentFactory {

    public static Fragment create(int fragmentType, Bundle args) {
        Fragment fragment;
        switch (fragmentType) {
            case 0:
                fragment = new PhoneBindFragment();
                break;
            case 2:
                fragment = new ActivationFragment();
                break;
            case 7:
                fragment = new cn.m4399.operate.control.foreign.ForeignFragment();
                break;
            case 8:
                fragment = new AccountFragment();
                break;
            case 9:
                fragment = new cn.m4399.operate.ui.fragment.CouponListFragment();
                break;
            case 10:
                fragment = new cn.m4399.recharge.coupon.CouponSelectFragment();
                break;
            // Codes 1 and 3 to 6 have no case and land here, as does any code below 0 or above 10.
            default:
                throw new IllegalArgumentException("unknown fragment type: " + fragmentType);
        }
        // Every created fragment receives args here, so the caller's Bundle is what the fragment
        // reads through getArguments().
        fragment.setArguments(args);
        return fragment;
    }
}
