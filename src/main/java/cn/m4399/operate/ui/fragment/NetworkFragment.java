/*
 * Shows a network error page (no network, timeout or proxy error, chosen by an error type from the
 * arguments) and swaps itself for a content fragment once connectivity returns. A caller hands in
 * the content fragment through setContentFragment and the container id through the arguments.
 * showContentFragment later replaces that container with the content fragment. Recovery happens
 * when the user taps the error view (retry), or, for error type 1 only, when the page returns to
 * the foreground with a connection, for example after the settings screen opened from the check
 * button. The navigation bar's left button pops one page or closes the activity, and its right
 * button closes the activity.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.NetworkErrorView;

import java.util.List;

/**
 * 网络错误页面，网络恢复后替换为内容页
 */
public class NetworkFragment extends Fragment {
    // 内容页所在容器的id
    private int containerId;
    // 正常情况下需要显示的fragment
    private Fragment contentFragment;
    private NetworkErrorView errorView;
    private Toast toast;
    /**
     * A value of 3 selects the proxy error view, 2 the timeout view, and anything else the
     * no-network view with a toast. It stays 0 when no arguments are given, which still shows the
     * no-network view but turns off the automatic recovery in onResume.
     */
    private int errorType;
    // 标题栏
    private CommonNavView navBar = null;
    // 标题栏左侧文字
    private String title = "";
    // 标题栏右侧按钮文字
    private String rightText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View root = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_network_error"), container, false);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing "error_type" key defaults to 1, the no-network case.
            errorType = bundle.getInt("error_type", 1);
            title = bundle.getString("nav_title") == null ? "" : bundle.getString("nav_title");
            rightText = bundle.getString("nav_right") == null ?
                    ResourceUtils.getString("m4399_ope_close") : bundle.getString("nav_right");
            // Falls back to the "framelayout" id, so showContentFragment has a target container
            // when the caller passes none.
            containerId = bundle.getInt("container_id", ResourceUtils.getId("framelayout"));
        }
        navBar = (CommonNavView) root.findViewById(ResourceUtils.getId("webview_navigation_bar"));
        navBar.setLeftText(title);
        navBar.setRightButton(rightText);
        navBar.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                if (null != getActivity()) {
                    goBack();
                }
            }

            @Override
            public void onClickRight() {
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        });
        errorView = (NetworkErrorView) root.findViewById(ResourceUtils.getId("webview_network_error"));
        errorView.setCheckBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetworkSettings(NetworkFragment.this);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        // Built once and reused, so repeated retries show the same toast and onPause can cancel
        // it.
        toast = Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_please_check_network"), Toast.LENGTH_SHORT);

        showErrorState();
        // Marks the coming onResume as the first one, so the page is not replaced right after it
        // is created; only later resumes check connectivity.
        firstShow = true;
        return root;
    }

    // 是否首次展示
    private boolean firstShow = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference turns any later showContentFragment into a no-op.
        contentFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != toast) {
            // Keeps the hint from lingering over the settings screen or another page.
            toast.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面回到前台，如果有网络，展示fragment内容页
        if (!firstShow && NetworkUtils.isConnected(getActivity())
                && errorType == 1) {
            showContentFragment();
        }
        firstShow = false;
    }

    // 重试：有网络则展示内容页
    private void retry() {
        // A proxy error is shown again without a connectivity check, so retry never leaves this
        // page for type 3; types 1 and 2 move to the content page when connected.
        if (errorType == 3) {
            errorView.showProxyError();
        } else {
            if (NetworkUtils.isConnected(getActivity())) {
                showContentFragment();
            } else {
                errorView.showNoNetwork();
                toast.show();
            }
        }
    }

    // 如果只剩一个界面则关闭窗口，否则回退一页
    private void goBack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        List<Fragment> list = manager.getFragments();
        // When this fragment is the only one, popping would leave an empty container, so the
        // activity is finished instead.
        if (list.size() == 1) {
            getActivity().finish();
            return;
        }

        // 列表中含有null时关闭窗口
        if (list.contains(null)) {
            getActivity().finish();
            return;
        }

        manager.popBackStack();
    }

    // 展示错误界面
    private void showErrorState() {
        if (errorType == 3) {
            errorView.showProxyError();
        } else if (errorType == 2) {
            errorView.showTimeout();
        } else {
            errorView.showNoNetwork();
            toast.show();
        }
    }

    // 显示正常数据页
    private void showContentFragment() {
        if (null != contentFragment) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, contentFragment);
            // Allowing state loss lets the replacement run even after the activity has saved its
            // state, where a plain commit would throw; the swap may then be lost if the activity
            // is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    // 打开系统设置
    private void openNetworkSettings(Fragment fragment) {
        // Above API 10 the general settings screen opens; on API 10 and older the wireless
        // settings screen opens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    // 传递过来需要显示的内容Fragment
    public void setContentFragment(Fragment fragment) {
        // Must be called before any recovery can happen, since showContentFragment does nothing
        // while this is null.
        contentFragment = fragment;
    }
}
