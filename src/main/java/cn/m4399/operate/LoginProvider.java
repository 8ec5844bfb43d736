/*
 * Contract for a one-key login backend: setup through init, a pre-login step whose status can be
 * queried, and an interactive login that reports through OnLoginFinishedListener.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

/**
 * A carrier's one-key login.
 */
public interface LoginProvider {
    String getProviderName();

    /**
     * init and preLogin return nothing and answer through the OnResultListener they are given.
     */
    void init(ClientConfig2 config, OnResultListener listener);

    PreLoginStatus getPreLoginStatus();

    void preLogin(OnResultListener listener);

    void login(Activity activity, ClientConfig2 config, LoginUiModel model, OnLoginFinishedListener listener,
               AccountNegotiation negotiation);

    void loginWithUsername(String name);
}
