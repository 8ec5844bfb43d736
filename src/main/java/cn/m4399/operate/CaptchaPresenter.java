package cn.m4399.operate;

/**
 * Drives the captcha page (CaptchaActivity): its nav button leaves the captcha for the login page.
 */
public class CaptchaPresenter {
    private CaptchaPresenterListener listener;

    public CaptchaPresenter(CaptchaPresenterListener listener) {
        this.listener = listener;
    }

    public void onNavRight() {
        if (listener != null) {
            listener.jumpToLogin();
        }
    }

    public void release() {
        listener = null;
    }

    public interface CaptchaPresenterListener {
        void showLoading();

        void dismissLoading();

        void onMessage(String message);

        void onVerifySuccess();

        void jumpToLogin();
    }
}
