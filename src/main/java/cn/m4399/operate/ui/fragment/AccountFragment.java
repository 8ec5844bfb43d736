/*
 * Shows the account page and routes its three rows. The service-QQ row opens a QQ chat through
 * QqChatOpener; the other two push a page into frag_content and add it to the back stack.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.accountcenter.QqChatOpener;

/**
 * 账号页面（CommonActivity 类型 8）：完善资料、实名认证、联系客服 QQ。
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_account_fragment"), container, false);
        for (String id : new String[]{"account_perfect_info", "account_id_bind", "account_service_qq"}) {
            view.findViewById(ResourceUtils.getId(id)).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("account_service_qq")) {
            new QqChatOpener().openQq(getActivity());
            return;
        }
        // PerfectInfoFragment is the default, so any clicked view other than the QQ and ID-bind
        // rows opens it.
        Fragment page = new PerfectInfoFragment();
        if (v.getId() == ResourceUtils.getId("account_id_bind")) {
            Bundle args = new Bundle();
            // Arguments for IDBindFragment: show_cancel true, should_activate false.
            args.putBoolean("show_cancel", true);
            args.putBoolean("should_activate", false);
            page = new IDBindFragment();
            page.setArguments(args);
        }
        // commitAllowingStateLoss lets the click commit even after the activity state is saved, at
        // the cost of losing the transaction if that state is restored.
        getFragmentManager().beginTransaction().add(ResourceUtils.getId("frag_content"), page)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
