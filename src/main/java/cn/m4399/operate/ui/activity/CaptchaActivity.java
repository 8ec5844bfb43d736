/*
 * Hosts one captcha screen chosen by the launching intent and keeps the user on it until the
 * captcha is passed or the presenter redirects to login. onCreate reads "fragment_type" and
 * "fragment_url" and places the matching captcha fragment in the "verify_content" container. It
 * then builds the presenter, the loading dialog and the nav bar. The presenter, created with this
 * activity as its listener, drives showLoading, dismissLoading, onVerifySuccess and jumpToLogin,
 * and it is released in onDestroy. Back navigation is blocked, so the screen only closes after a
 * successful verification or a login jump.
 */
package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.CaptchaHost;
import cn.m4399.operate.CaptchaPresenter;
import cn.m4399.operate.CaptchaPresenter.CaptchaPresenterListener;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ui.fragment.captcha.EasyBlockCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.EasyClickCaptchaFragment;
import cn.m4399.operate.ui.fragment.captcha.SMSCaptchaFragment;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

/**
 * 显示验证码的Activity
 */

public class CaptchaActivity extends FragmentActivity implements CaptchaPresenterListener, CaptchaHost {
    private CaptchaPresenter presenter;
    private FtnnProgressDialog progressDialog;
    private String fragmentUrl;

    private void initViews() {
        presenter = new CaptchaPresenter(this);
        progressDialog = new FtnnProgressDialog(this, ResourceUtils.getString("m4399_ope_loading_page"));

        CommonNavView nav = (CommonNavView) findViewById(ResourceUtils.getId("verify_nav"));
        // The back button is hidden and its click handler left empty, in line with the disabled
        // system back key; only the right button does anything, through the presenter.
        nav.hideBack();
        nav.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
            }

            @Override
            public void onClickRight() {
                presenter.onNavRight();
            }
        });
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void dismissLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onVerifySuccess() {
        ToastUtils.show(this, "验证成功!");
        finish();
    }

    @Override
    public void jumpToLogin() {
        // The login screen gets the login URL and backup value from the shared SdkCore user info,
        // and this activity finishes so it is not left underneath.
        UserInfo userInfo = SdkCore.getInstance().getUserInfo();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("login_url", userInfo.getLoginUrl());
        intent.putExtra("backup_url", userInfo.getBackup());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing "fragment_type" defaults to 1, which falls to the SMS captcha in
        // createFragment.
        int fragmentType = intent.getIntExtra("fragment_type", 1);
        fragmentUrl = intent.getStringExtra("fragment_url");
        // commitAllowingStateLoss only queues the transaction, so it runs after setContentView
        // below has inflated the container it targets.
        getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getId("verify_content"), createFragment(fragmentType)).commitAllowingStateLoss();
        setContentView(ResourceUtils.getLayout("m4399_ope_verify_activity"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    private Fragment createFragment(int fragmentType) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Type 3 gives the click captcha and type 2 the block captcha, both passed the URL under
        // "fragment_url". Any other value, including the default 1, gives the SMS captcha with an
        // empty argument bundle.
        switch (fragmentType) {
            case 3:
                fragment = new EasyClickCaptchaFragment();
                bundle.putString("fragment_url", fragmentUrl);
                break;
            case 2:
                fragment = new EasyBlockCaptchaFragment();
                bundle.putString("fragment_url", fragmentUrl);
                break;
            default:
                fragment = new SMSCaptchaFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
