/*
 * Runs a slider captcha screen by linking EasyBlockCaptchaLayout events to BlockCaptchaPresenter
 * and sending the presenter's results back to the layout. onCreateView loads the captcha from the
 * "fragment_url" argument. Each seek change submits the slider progress, and a refresh request
 * loads a new captcha. The pendingRefresh flag starts the countdown only after the refreshed
 * captcha has arrived. The attaching context must implement CaptchaHost, which is told when
 * verification succeeds.
 */
package cn.m4399.operate.ui.fragment.captcha;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.BlockCaptchaPresenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.CaptchaHost;
import cn.m4399.operate.ui.widget.captcha.EasyBlockCaptchaLayout;
import cn.m4399.operate.ui.widget.captcha.CaptchaImage;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ToastUtils;

/**
 * 滑动验证码页面
 */
public class EasyBlockCaptchaFragment extends Fragment implements
        BlockCaptchaPresenter.BlockCaptchaView, EasyBlockCaptchaLayout.BlockCaptchaListener {
    private BlockCaptchaPresenter presenter;
    private EasyBlockCaptchaLayout layout;
    private CaptchaHost host;
    private String url;

    // 刷新请求后，等验证码加载完成时开启验证码倒计时
    private boolean pendingRefresh = false;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // When checkActivityValid returns true, the base view is returned and layout and presenter
        // stay null; onDestroyView checks for this.
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Requires arguments carrying "fragment_url"; the same URL is reused for every refresh.
        url = getArguments().getString("fragment_url");
        View root = inflater.inflate(ResourceUtils.layout("m4399_ope_block_captcha_fragment"),
                container, false);
        layout = (EasyBlockCaptchaLayout) root.findViewById(ResourceUtils.id("block_captcha_layout"));
        layout.setListener(this);
        presenter = new BlockCaptchaPresenter(this);
        // The layout is put into its refreshing and loading state before the first request goes
        // out.
        layout.startRefresh();
        layout.showLoadingState();
        presenter.loadCaptcha(url);
        return root;
    }

    @Override public void onDestroyView() {
        // presenter is null when onCreateView returned early
        if (presenter != null) {
            // Stops outstanding presenter requests when the view is torn down.
            presenter.cancelRequests();
        }
        super.onDestroyView();
    }

    @Override public void onAttach(Context context) {
        // Throws ClassCastException if the attaching context does not implement CaptchaHost.
        host = (CaptchaHost) context;
        super.onAttach(context);
    }

    @Override public void onSeekChanged(int progress) {
        layout.startRefresh();
        // The slider progress is the answer submitted for verification.
        presenter.submitCode(progress);
    }

    @Override public void onRefreshRequested(boolean showAnim) {
        layout.startRefresh();
        layout.showLoadingState();
        presenter.loadCaptcha(url);

        // Only a refresh with animation sets the flag; a plain refresh reloads without starting
        // the countdown.
        if (showAnim) {
            pendingRefresh = true;
        }
    }

    @Override public void onVerified() {
        layout.stopRefresh();

        host.onVerifySuccess();
    }

    @Override public void onCaptchaLoaded(CaptchaImage blockImages) {
        layout.stopRefresh();
        layout.showBlocks(blockImages);

        if (pendingRefresh) {
            // The flag is cleared before the countdown starts, so one refresh starts at most one
            // countdown.
            pendingRefresh = false;
            layout.startCountdown();
        }
    }

    @Override public void onCaptchaError(String message) {
        layout.stopRefresh();
        layout.stopCountdown();
        // Only the network-error text is shown to the user; any other load error only stops the
        // spinner and countdown.
        if (message.equals(ResourceUtils.string("m4399_ope_verify_network_err_text"))) {
            ToastUtils.show(getContext(), message);
        }
    }

    @Override public void onVerifyError(String message) {
        // After a network error the spinner stops and resetSeek gets false. Any other error calls
        // resetSeek(true) and leaves the refresh state unchanged.
        if (message.equals(ResourceUtils.string("m4399_ope_verify_network_err_text"))) {
            ToastUtils.show(getContext(), message);
            layout.stopRefresh();
            layout.resetSeek(false);
        } else {
            layout.resetSeek(true);
        }
    }
}
