package cn.m4399.operate;

/**
 * A captcha presenter: loads a captcha from its URL and cancels its requests.
 */
public interface Presenter {
    void loadCaptcha(String url);

    void cancelRequests();
}
