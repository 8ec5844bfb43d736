/*
 * Fills the settings page with the username and uid of the SDK's current UserInfo. These are read
 * once, when the view is created, so a later account change shows only after the view is rebuilt.
 * The back button pops this page through AccountCenterUtils.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;

/**
 * 个人设置：显示当前账号，返回上一页
 */
public class PersonalSettingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getLayout("m4399_ope_personal_setting_fragment"), container, false);
        UserInfo user = SdkCore.getInstance().getUserInfo();
        ((TextView) root.findViewById(ResourceUtils.getId("setting_user_name"))).setText(user.getUsername());
        ((TextView) root.findViewById(ResourceUtils.getId("setting_uid"))).setText(user.getUid());
        root.findViewById(ResourceUtils.getId("setting_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCenterUtils.popFragment(getActivity());
            }
        });
        return root;
    }
}
