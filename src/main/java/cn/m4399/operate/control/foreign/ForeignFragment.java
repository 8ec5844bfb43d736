/*
 * Opens the URL passed in the arguments in a CustomWebFragment and finishes the host activity when
 * the page closes.
 */
package cn.m4399.operate.control.foreign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebClientListener;

/**
 * CommonActivity 中打开的外部网页（地址由 ARGS_URL 传入），关闭即结束页面
 */
public class ForeignFragment extends CustomWebFragment {
    public static String ARGS_URL = "foreign_url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be set and hold ARGS_URL; the URL and listener are set before
        // delegating to the parent's onCreateView.
        setUrl(getArguments().getString(ARGS_URL));
        setWebClientListener(new WebClientListener() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                // Closing the page finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
