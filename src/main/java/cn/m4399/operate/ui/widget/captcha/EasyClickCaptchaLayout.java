/*
 * Hosts a click captcha, combining an EasyClickCaptchaView that collects taps, a text bar for the
 * prompt or a failure notice, a loading panel, and a refresh button with a countdown label. It
 * starts in the loading state. The caller then uses showCaptcha with an image and prompt,
 * showFailure after a rejected answer, and resetCaptcha before reloading. Four scaled taps arrive
 * from the click view and go on to ClickCaptchaListener, which also hears refresh-button clicks.
 * The countdown field is shared between startCountdown and the timer.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

import java.util.List;

/**
 * 点选验证码容器，用于加载状态管理、触摸反馈、刷新倒计时
 */
public class EasyClickCaptchaLayout extends RelativeLayout
        implements View.OnClickListener, EasyClickCaptchaView.ClickResultListener {
    private View loadingLayout;
    private EasyClickCaptchaView captchaView;
    private TextView barText;
    private TextView countdownText;
    private LoadingView refreshProgress;
    private ClickCaptchaListener listener;
    /**
     * The timer decrements it after each tick is displayed; startCountdown sets it back to 3.
     */
    private int countdown = 3;
    private CountDownTimer timer =
            new CountDownTimer(3 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(String.valueOf(countdown));
                    countdown -= 1;
                }

                // Restores the refresh button once three seconds pass without stopCountdown.
                public void onFinish() {
                    countdownText.setVisibility(GONE);
                    refreshProgress.setVisibility(VISIBLE);
                }
            };

    public EasyClickCaptchaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyClickCaptchaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this attaches the layout as this view's own children.
        View root = LayoutInflater.from(getContext()).inflate(
                ResourceUtils.layoutId("m4399_ope_easy_click_captcha_view"), this);

        loadingLayout = root.findViewById(ResourceUtils.viewId("click_captcha_loading_view"));
        // The refresh button and countdown label use the slider layout's id names, and onClick
        // checks the same refresh id.
        refreshProgress = root.findViewById(ResourceUtils.viewId("seek_captcha_refresh_progress"));
        captchaView = root.findViewById(ResourceUtils.viewId("click_captcha_view"));
        countdownText = root.findViewById(ResourceUtils.viewId("seek_captcha_refresh_countdown"));
        barText = root.findViewById(ResourceUtils.viewId("click_captcha_bar"));

        // Completed tap sets come back through onPointsSelected below, which relays them to the
        // listener.
        captchaView.setListener(this);
        refreshProgress.setOnClickListener(this);
        // Starts in the loading state, with the click view hidden and an empty prompt.
        resetCaptcha();
    }

    public void startRefresh() {
        refreshProgress.startLoading();
    }

    public void stopRefresh() {
        refreshProgress.finishLoading();
    }

    // 点击刷新按钮时通知刷新
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.viewId("seek_captcha_refresh_progress")) {
            if (null != listener) {
                // true marks a refresh started by the button.
                listener.onRefreshRequested(true);
            }
        }
    }

    // 停止倒计时并显示刷新按钮
    public void stopCountdown() {
        // Cancelling before switching visibility stops a later tick or onFinish from overriding
        // it.
        timer.cancel();

        countdownText.setVisibility(GONE);
        refreshProgress.setVisibility(VISIBLE);
    }

    // 离开窗口时取消倒计时
    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer from updating views after the layout is detached.
        timer.cancel();
        super.onDetachedFromWindow();
    }

    public void showCaptcha(Bitmap image, String text) {
        loadingLayout.setVisibility(INVISIBLE);

        captchaView.setVisibility(VISIBLE);
        // Grey text on the normal bar background undoes the white text and failure background set
        // by showFailure.
        barText.setText(text);
        barText.setTextColor(Color.parseColor("#999999"));
        barText.setBackgroundResource(ResourceUtils.drawableId("m4399_ope_click_catpcha_text_bar_bg"));

        // Scales the image to the click view's current measured height, then rounds its corners by
        // 5 dp.
        Bitmap resized = BitmapUtils.scaleToHeight(image, captchaView.getHeight());
        resized = BitmapUtils.roundCorners(resized, BitmapUtils.dp2px(getContext(), 5));
        captchaView.setImageBitmap(resized);
        // Clearing the marks also resets their numbering to 1, so the new image accepts four fresh
        // taps.
        captchaView.clearPoints();
    }

    public void resetCaptcha() {
        // Returns to the loading panel; any tap marks stay until showCaptcha clears them.
        loadingLayout.setVisibility(VISIBLE);

        captchaView.setVisibility(INVISIBLE);
        barText.setText("");
        barText.setBackgroundResource(ResourceUtils.drawableId("m4399_ope_click_catpcha_text_bar_bg"));
    }

    public void startCountdown() {
        countdown = 3;
        countdownText.setVisibility(VISIBLE);
        refreshProgress.setVisibility(GONE);
        timer.start();
    }

    /**
     * Only the text bar changes here; the tap marks are left in place.
     */
    public void showFailure() {
        // 显示验证失败并更换背景
        barText.setText("验证失败");
        barText.setTextColor(Color.WHITE);
        barText.setBackgroundResource(ResourceUtils.drawableId("m4399_ope_click_catpcha_text_bar_fail_bg"));
    }

    public void setListener(ClickCaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPointsSelected(List<Pair<Integer, Integer>> points) {
        // These points are already converted to 544 by 306 coordinates by the click view.
        if (null != listener) {
            listener.onPointsSelected(points);
        }
    }

    public interface ClickCaptchaListener {
        // captcha selected completed
        void onPointsSelected(List<Pair<Integer, Integer>> points);

        // captcha refresh
        void onRefreshRequested(boolean byClick);
    }
}
