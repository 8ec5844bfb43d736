package cn.m4399.operate.control.onekey.wo;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.control.onekey.api.LoginUiModel;

/**
 * What WoLoginActivity needs from the login that started it: the game's UI model and where the token goes.
 */
public class WoLoginState {
    private final LoginUiModel uiModel;
    private final ResultCallback<String> loginListener;

    public WoLoginState(LoginUiModel uiModel, ResultCallback<String> loginListener) {
        this.uiModel = uiModel;
        this.loginListener = loginListener;
    }

    LoginUiModel getUiModel() {
        return uiModel;
    }

    ResultCallback<String> getLoginListener() {
        return loginListener;
    }
}
