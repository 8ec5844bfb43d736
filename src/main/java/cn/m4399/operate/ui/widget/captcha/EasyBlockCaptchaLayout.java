/*
 * Hosts a slider captcha, feeding TextSeekBar progress into an EasySeekCaptchaView that moves the
 * block. The caller drives the cycle: showLoadingState while images load, showBlocks once they
 * arrive, resetSeek after a check, and startCountdown or stopCountdown around the refresh button.
 * When a drag ends, the block offset is converted into 544-wide image coordinates and passed to
 * BlockCaptchaListener. That listener also receives refresh requests, from the button or from the
 * end of a reset.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

/**
 * 滑块验证码容器，用于滑块控制、加载状态管理以及刷新倒计时
 */
public class EasyBlockCaptchaLayout extends RelativeLayout
        implements View.OnClickListener, TextSeekBar.SeekBarListener {
    private TextSeekBar seekBar;
    private View loadingLayout;
    private EasySeekCaptchaView seekView;
    private TextView countdownText;
    private LoadingView refreshProgress;
    private BlockCaptchaListener listener;
    /**
     * Shared with the timer: startCountdown sets it back to 3, and each tick shows the value and
     * then decrements it.
     */
    private int countdown = 3;
    // 滑动条的初始进度
    private int restProgress;

    // 刷新倒计时，结束后重新显示刷新按钮
    private CountDownTimer timer =
            new CountDownTimer(3 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(String.valueOf(countdown));
                    countdown -= 1;
                }

                // Once three seconds pass without stopCountdown, the label gives way to the
                // refresh button, the same end state that stopCountdown produces.
                public void onFinish() {
                    countdownText.setVisibility(GONE);
                    refreshProgress.setVisibility(VISIBLE);
                }
            };

    public EasyBlockCaptchaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyBlockCaptchaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout as children of this RelativeLayout, so
        // the lookups below search inside it.
        View captchaView = LayoutInflater.from(getContext()).inflate(
                ResourceUtils.layoutId("m4399_ope_easy_block_captcha_view"), this);

        seekBar = captchaView.findViewById(ResourceUtils.viewId("seek_captcha_bar"));
        seekView = captchaView.findViewById(ResourceUtils.viewId("seek_captcha_view"));
        loadingLayout = captchaView.findViewById(ResourceUtils.viewId("seek_captcha_loading_view"));
        refreshProgress = captchaView.findViewById(ResourceUtils.viewId("seek_captcha_refresh_progress"));
        countdownText = captchaView.findViewById(ResourceUtils.viewId("seek_captcha_refresh_countdown"));

        refreshProgress.setOnClickListener(this);

        // 最小偏移为视图宽度的 1/12
        int minOffset = seekView.getW() / 12;
        // The seek view's width comes from its layout attributes rather than from measurement, so
        // it can be read here before layout; for example, a width of 600 gives a minimum offset of
        // 50.
        seekView.setMinOffset(minOffset);
        // With width 600 the start is 30. EasySeekCaptchaView.moveTo clamps anything below the
        // minimum up to it, so the block still begins at offset 0.
        restProgress = minOffset - 20;
        // 设置滑块滑程范围
        seekBar.setMax(seekView.getW() - minOffset);
        // With width 600 the bar tops out at 550, which equals moveTo's upper clamp of width minus
        // width/12. The whole bar therefore maps onto block offsets 0 to 500.
        seekBar.setProgress(restProgress);
        seekBar.setListener(this);
    }

    // 滑动进度改变时移动滑块
    @Override
    public void onSeekChanged(int progress) {
        // Progress is passed through as is; the seek view clamps it and subtracts the minimum
        // offset.
        seekView.moveTo(progress);
    }

    public void startRefresh() {
        refreshProgress.startLoading();
    }

    public void stopRefresh() {
        refreshProgress.finishLoading();
    }

    /**
     * Hides the puzzle, then zeroes and locks the bar so no drag is reported while images load;
     * showBlocks undoes each step.
     */
    public void showLoadingState() {
        loadingLayout.setVisibility(VISIBLE);
        seekView.setVisibility(INVISIBLE);
        seekBar.resetTo(0);
        seekBar.setTouchable(false);
    }

    public void startCountdown() {
        countdown = 3;
        countdownText.setVisibility(VISIBLE);
        refreshProgress.setVisibility(GONE);
        timer.start();
    }

    // 离开窗口时取消倒计时
    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    // 停止倒计时并显示刷新按钮
    public void stopCountdown() {
        // Cancelling first stops a pending tick or onFinish from changing visibility after this
        // point.
        timer.cancel();

        countdownText.setVisibility(GONE);
        refreshProgress.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.viewId("seek_captcha_refresh_progress")) {
            if (null != listener) {
                // true marks a refresh started by the button, unlike the false sent from
                // resetSeek.
                listener.onRefreshRequested(true);
            }
        }
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        // 从View坐标转换到验证码图片坐标
        final int imageOffsetX =
                seekView.getOffset() * 544 / seekView.getW();

        // For example, offset 250 in a 600-wide view gives 250*544/600 = 226 after truncation.
        // Multiplying before dividing keeps integer precision.
        if (null != listener) {
            listener.onSeekChanged(imageOffsetX);
        }
    }

    public void resetSeek(boolean needAnim) {
        // The needAnim flag affects only the bar; the block is always animated back by the seek
        // view.
        if (!needAnim) {
            seekBar.resetTo(restProgress);
        } else {
            seekBar.animateTo(restProgress);
        }

        // The refresh request is sent only after the block's 300 ms return animation ends.
        seekView.animateBack(
                new EasySeekCaptchaView.SeekFinishListener() {
                    @Override
                    public void onFinished() {
                        if (null != listener) {
                            listener.onRefreshRequested(false);
                        }
                    }
                });
    }

    /*
     * 显示验证码图片：按View高度缩放后再交给滑块控件
     */
    public void showBlocks(BlockImages blocks) {
        loadingLayout.setVisibility(INVISIBLE);
        seekView.setVisibility(VISIBLE);

        // 缩放背景图片，与View高度保持一致
        blocks.background = BitmapUtils.scaleToHeight(blocks.background, seekView.getH());
        // The background and the block are both scaled to the seek view's attribute height so they
        // overlay at the same scale. Only the background gets 6 dp rounded corners, and the
        // BlockImages passed in is modified in place.
        blocks.background = BitmapUtils.roundCorners(blocks.background, BitmapUtils.dp2px(getContext(), 6));

        blocks.block = BitmapUtils.scaleToHeight(blocks.block, seekView.getH());

        // setBlocks recycles the bitmaps of the previously shown BlockImages.
        seekView.setBlocks(blocks);

        // 重置，使View“刷新”到初始状态
        seekBar.setProgress(restProgress);
        seekBar.setTouchable(true);
    }

    public void setListener(BlockCaptchaListener listener) {
        this.listener = listener;
    }

    public interface BlockCaptchaListener {
        void onSeekChanged(int progressInImageSystem);

        /**
         * byClick is true from the refresh button and false after resetSeek's animation.
         */
        void onRefreshRequested(boolean byClick);
    }
}
