/*
 * Chainable set of resource ids and view hooks that customise the login screens: each setter
 * stores its value and returns this model, and a same-named no-argument method reads it back. The
 * constructor looks up the default app name string and the three layouts by resource name, while
 * the logo and animation ids start at 0. WoLoginActivity and WoPrivacyContentActivity read these
 * values to pick their layouts, bind extra views and play transitions.
 */
package cn.m4399.operate.control.onekey.api;

import android.support.annotation.AnimRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;

/**
 * 自定义登录界面：</br>
 * 布局文件</br>
 * {@link #loginActivityLayout(int) 登录界面的布局文件}</br>
 * {@link #privacyConfirmDialogLayout(int) 隐私确认对话框的布局文件}</br>
 * {@link #privacyContentActivityLayout(int) 隐私内容展示界面的布局文件}</br>
 * 元素替换</br>
 * {@link #appLogo(int) 登录界面要使用的应用 Logo 资源}</br>
 * {@link #appName(String) 登录界面要使用的应用名}</br>
 * 额外元素</br>
 * {@link #extendView(ExtendViewHolder...)} 设计额外的布局元素并提供回调逻辑
 */
public class LoginUiModel {

    /**
     * A value of 0 means no logo was set; the login screen then keeps the layout's own image or
     * falls back to the app icon.
     */
    private int appLogo;
    /**
     * Two forms of app name are kept apart: a string resource id, defaulted in the constructor,
     * and free text set through appName(String), which stays null until set.
     */
    private int appNameRes;
    private String appNameText;

    private int loginActivityLayout;
    private int privacyConfirmDialogLayout;
    private int privacyContentActivityLayout;

    /**
     * Animation ids default to 0, and passing 0 to overridePendingTransition plays no animation;
     * the start pair is used when the privacy page opens, the finish pair when the login screen
     * closes.
     */
    private int startEnterAnimation;
    private int startExitAnimation;

    private int finishEnterAnimation;
    private int finishExitAnimation;

    private LoginUiModel.ExtendViewHolder[] extendViewHolders;

    public LoginUiModel() {
        // Default layouts provided
        appNameRes = ResourceUtils.getStringId("ct_account_default_app_name");
        loginActivityLayout = ResourceUtils.getLayoutId("ct_account_auth_activity");
        privacyConfirmDialogLayout = ResourceUtils.getLayoutId("ct_account_privacy_dialog");
        privacyContentActivityLayout =
                ResourceUtils.getLayoutId("ct_account_privacy_webview_activity");
    }

    /**
     * 设置应用 Logo
     */
    public LoginUiModel appLogo(@DrawableRes int appLogo) {
        this.appLogo = appLogo;
        return this;
    }

    /**
     * 应用名资源
     */
    public LoginUiModel appName(@StringRes int appNameRes) {
        this.appNameRes = appNameRes;
        return this;
    }

    public int appNameRes() {
        return this.appNameRes;
    }

    public String appNameText() {
        return this.appNameText;
    }

    /**
     * 传入自定义 ExtendViewHolder 对象，实现自定义区域和对应事件回调
     */
    public LoginUiModel extendView(LoginUiModel.ExtendViewHolder...extendViewHolder) {
        // More than three holders only triggers a warning; the varargs array is kept as passed, so
        // a null argument clears earlier holders.
        if (extendViewHolder != null && extendViewHolder.length > 3) {
            Logger.warn("Only 3 extended view supported, ignore the excess");
        }
        this.extendViewHolders = extendViewHolder;
        return this;
    }

    public LoginUiModel.ExtendViewHolder[] extendViewHolders() {
        return this.extendViewHolders;
    }

    /**
     * 关闭 Activity 时的动画效果
     *
     * @param enterAnim 进入动画
     * @param exitAnim 退出动画
     */
    public LoginUiModel finishActivityAnimation(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        this.finishEnterAnimation = enterAnim;
        this.finishExitAnimation = exitAnim;
        return this;
    }

    /**
     * 关闭当前登录界面的动画
     *
     * @param enterAnim 使用上一个 Activity 的进入动画
     * @param exitAnim 使用当前登录 Activity 的退出动画
     */
    public LoginUiModel finishEnterAnimation(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        // Writes the same two fields as finishActivityAnimation, so whichever of the two is called
        // last decides the closing transition.
        this.finishEnterAnimation = enterAnim;
        this.finishExitAnimation = exitAnim;
        return this;
    }

    public int finishExitAnimation() {
        return this.finishExitAnimation;
    }

    /**
     * 登录界面布局
     */
    public LoginUiModel loginActivityLayout(@LayoutRes int loginActivityLayout) {
        this.loginActivityLayout = loginActivityLayout;
        return this;
    }

    /**
     * 隐私协议确认对话框布局
     */
    public LoginUiModel privacyConfirmDialogLayout(@LayoutRes int privacyConfirmDialogLayout) {
        this.privacyConfirmDialogLayout = privacyConfirmDialogLayout;
        return this;
    }

    /**
     * 协议展示界面布局
     */
    public LoginUiModel privacyContentActivityLayout(@LayoutRes int privacyContentActivityLayout) {
        this.privacyContentActivityLayout = privacyContentActivityLayout;
        return this;
    }

    /**
     * 新 Activity 切入时动画效果
     *
     * @param enterAnim 进入动画
     * @param exitAnim 退出动画
     */
    public LoginUiModel startActivityAnimation(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        this.startEnterAnimation = enterAnim;
        this.startExitAnimation = exitAnim;
        return this;
    }

    public int startEnterAnimation() {
        return this.startEnterAnimation;
    }

    public int startExitAnimation() {
        return this.startExitAnimation;
    }

    public int appLogo() { return this.appLogo; }

    /**
     * Sets text rather than a resource id and leaves appNameRes untouched, so both values can be
     * held at once.
     */
    public LoginUiModel appName(String appNameText) {
        this.appNameText = appNameText;
        return this;
    }

    public int loginActivityLayout() {
        return this.loginActivityLayout;
    }

    public int privacyConfirmDialogLayout() {
        return this.privacyConfirmDialogLayout;
    }

    public int privacyContentActivityLayout() {
        return this.privacyContentActivityLayout;
    }

    public int finishEnterAnimation() {
        return this.finishEnterAnimation;
    }

    public final static class ExtendViewHolder {
        public final int view;
        public final View.OnClickListener listener;

        /**
         * The view id is looked up in the login layout; ids not found there are skipped when
         * holders are bound, and the listener replaces any click handler the view already had.
         */
        public ExtendViewHolder(@IdRes int view, View.OnClickListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }
}
