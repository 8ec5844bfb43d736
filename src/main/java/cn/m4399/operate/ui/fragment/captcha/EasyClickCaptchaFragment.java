/*
 * Runs a click captcha screen, where the user taps points on an image that shows prompt text.
 * Layout events go to ClickCaptchaPresenter, and the presenter's results come back to the layout.
 * A wrong answer shows a failure state and schedules a reload 800 ms later through a Handler;
 * onDestroyView cancels that pending reload along with the presenter's requests. The
 * "fragment_url" argument is used for every load. The attaching context must implement
 * CaptchaHost, which is told when verification succeeds.
 */
package cn.m4399.operate.ui.fragment.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ClickCaptchaPresenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.CaptchaHost;
import cn.m4399.operate.ui.widget.captcha.EasyClickCaptchaLayout;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ToastUtils;

import java.util.List;

/**
 * 文字验证码的页面
 */
public class EasyClickCaptchaFragment extends Fragment implements
        ClickCaptchaPresenter.ClickCaptchaView, EasyClickCaptchaLayout.ClickCaptchaListener {
    private ClickCaptchaPresenter presenter;
    private EasyClickCaptchaLayout layout;
    private CaptchaHost host;
    private String url;
    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();

    // 刷新请求后，等验证码加载完成时开启验证码倒计时
    private boolean pendingRefresh = false;
    /**
     * Delayed reload used after a wrong answer; unlike onRefreshRequested, it never sets
     * pendingRefresh and so never starts a countdown.
     */
    private Runnable refreshTask = new Runnable() {
        @Override public void run() {
            layout.resetCaptcha();
            presenter.loadCaptcha(url);
        }
    };

    @Override public void onAttach(Context context) {
        // Throws ClassCastException if the attaching context does not implement CaptchaHost.
        host = (CaptchaHost) context;
        super.onAttach(context);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // When checkActivityValid returns true, layout and presenter stay null, which the null
        // check in onDestroyView relies on.
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        url = getArguments().getString("fragment_url");
        View root = inflater.inflate(ResourceUtils.layout("m4399_ope_click_captcha_fragment"),
                container, false);
        layout = (EasyClickCaptchaLayout) root.findViewById(ResourceUtils.id("click_captcha_layout"));
        layout.setListener(this);
        presenter = new ClickCaptchaPresenter(this);
        layout.startRefresh();
        // The layout is cleared before the first request so no earlier captcha state is shown
        // while loading.
        layout.resetCaptcha();
        presenter.loadCaptcha(url);

        return root;
    }

    @Override public void onDestroyView() {
        // presenter is null when onCreateView returned early
        if (presenter != null) {
            presenter.cancelRequests();
        }

        // 移除尚未执行的刷新任务
        handler.removeCallbacks(refreshTask);
        // Both cancellations run before the view is destroyed, so no reload is left pending to run
        // against a torn-down layout.
        super.onDestroyView();
    }

    @Override public void onPointsSelected(List<Pair<Integer, Integer>> points) {
        layout.startRefresh();
        // The tapped points are submitted as integer coordinate pairs, in the order the layout
        // reports them.
        presenter.submitClicks(points);
    }

    @Override public void onRefreshRequested(boolean showAnim) {
        layout.startRefresh();
        layout.resetCaptcha();
        presenter.loadCaptcha(url);

        // The countdown is started in showCaptcha once the new image arrives, and only for
        // refreshes requested with animation.
        if (showAnim) {
            pendingRefresh = true;
        }
    }

    @Override public void onVerifySuccess() {
        layout.stopRefresh();
        host.onVerifySuccess();
    }

    @Override public void showCaptcha(Bitmap backgroundBitmap, String prompts) {
        layout.stopRefresh();
        layout.showCaptcha(backgroundBitmap, prompts);
        if (pendingRefresh) {
            // Cleared before starting so a single animated refresh starts one countdown.
            pendingRefresh = false;
            layout.startCountdown();
        }
    }

    @Override public void onCaptchaError(String message) {
        layout.stopRefresh();
        layout.stopCountdown();
        // Only the network-error text is toasted; other load errors stop the spinner and countdown
        // without telling the user.
        if (message.equals(ResourceUtils.string("m4399_ope_verify_network_err_text"))) {
            ToastUtils.show(getContext(), message);
        }
    }

    @Override public void onVerifyError(String message) {
        if (message.equals(ResourceUtils.string("m4399_ope_verify_network_err_text"))) {
            ToastUtils.show(getContext(), message);
            // A network error only stops the spinner and keeps the current captcha; no reload is
            // scheduled.
            layout.stopRefresh();
        } else {
            // 显示失败状态，等待 800 ms 后再刷新 captcha
            layout.showFailure();
            // Removing first means repeated failures leave one pending reload, 800 ms after the
            // latest failure.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 800);
        }
    }
}
