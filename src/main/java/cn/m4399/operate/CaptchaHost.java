package cn.m4399.operate;

/**
 * The activity that hosts a captcha fragment.
 */
public interface CaptchaHost {
    void onVerifySuccess();

    void showLoading();

    void hideLoading();
}
