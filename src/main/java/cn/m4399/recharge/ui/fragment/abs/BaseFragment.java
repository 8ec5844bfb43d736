/*
 * Base for the cashier pages: onCreate runs initArguments only when arguments exist, then always
 * runs initData, and subclasses override these empty hooks. Views, strings and layouts are looked
 * up by resource name through ResourceUtils, and findView searches the rootView that a subclass
 * sets in onCreateView.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;

/**
 * 收银台各页的基类：参数与数据在 onCreate 中准备，按名字找 view、取资源。
 */
public abstract class BaseFragment extends Fragment {
    public static final String ARG_PAY_TYPE = "pay_type";

    protected View rootView;
    protected RechargeNavBarView navBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initArguments();
        }
        initData();
    }

    protected void initArguments() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    /**
     * @return 页面已失效，不创建自己的 view
     */
    protected boolean hasCustomView() {
        // Passes on ActivityChecker's verdict on the current host activity unchanged.
        return ActivityChecker.checkActivityValid(getActivity());
    }

    public View findView(String idName) {
        // Needs rootView to be set first; the subclasses assign it in onCreateView before any
        // lookup.
        return rootView.findViewById(ResourceUtils.getId(idName));
    }

    public View findViewByName(String idName) {
        return findView(idName);
    }

    public static String getResString(String name) {
        return ResourceUtils.getString(name);
    }

    public String getString(String name) {
        return ResourceUtils.getString(name);
    }

    public int getLayoutId(String name) {
        return ResourceUtils.getLayoutId(name);
    }

    public String getResultMessage(int code) {
        return PayResult.resolveMessage(code);
    }

    public int getPayType() {
        // Gives 0 when there are no arguments or when the key is absent.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_PAY_TYPE);
    }

    public void close() {
        // Does nothing once the fragment is detached and has no activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
