/*
 * Wraps the two layouts the LoginUiModel supplies, the login page and the privacy confirmation
 * dialog, in the China Telecom SDK's config types.
 */
package cn.m4399.operate;

import android.view.LayoutInflater;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.m4399.operate.control.onekey.api.LoginUiModel;

/**
 * The China Telecom auth page's layouts from the game's LoginUiModel.
 */
class AuthUiBuilder {
    AuthUiBuilder(LayoutInflater inflater) {
    }

    AuthPageConfig buildPageConfig(LoginUiModel model) {
        return new AuthPageConfig(model.loginActivityLayout());
    }

    AuthViewConfig buildDialogConfig(LoginUiModel model) {
        return new AuthViewConfig(model.privacyConfirmDialogLayout());
    }
}
