/*
 * Placeholder page that builds a single text view showing the unknown-failure string, with no
 * inflated layout.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 多档位卡界面不可用时的占位页。
 */
public class MultiCardMissFragment extends TypeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(getString("m4399_rec_result_failed_unknown"));
        // Assigned so the base class's rootView is not left null for this page.
        rootView = view;
        return view;
    }
}
