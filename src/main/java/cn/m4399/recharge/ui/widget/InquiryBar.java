/*
 * FrameLayout that fetches and shows a Youbi balance. init inflates the layout and adds a spinning
 * loading icon and a hidden balance TextView to the "content" frame. fetchBalance shows the prefix
 * and suffix labels and calls requestBalance, which runs a RequestTask; on success the balance
 * goes to YoubiExchangePay and the display, and then the callback runs. On failure the default
 * BalanceResultHandler shows refresh text whose click restarts the spinner and repeats the fetch.
 * showStyledText is where the spinner stops and the text appears.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.BalanceRequest;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RequestTask;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.YoubiExchangePay;
import com.loopj.android.http.RequestParams;

/**
 * 查询并显示柚币余额的信息条，加载时显示转动圈，失败时显示刷新入口。
 */
public class InquiryBar extends FrameLayout {
    /**
     * Loaded once in init and reused when a refresh restarts the spinner.
     */
    private Animation loadingAnim;
    private ImageView loadingIcon;

    private FrameLayout contentLayout;
    private TextView balanceView;
    private TextView prefixView;
    private TextView suffixView;

    public interface BalanceCallback {
        void onResult(boolean succeed, String message, String balance);
    }

    public InquiryBar(Context context) {
        super(context);
        init(context);
    }

    private Activity getActivity() {
        // The context must be an Activity, or the cast throws ClassCastException.
        return (Activity) getContext();
    }

    public void setInquiryPrefix(String text) {
        if (prefixView != null) {
            prefixView.setVisibility(View.VISIBLE);
            prefixView.setText(text);
        }
    }

    public void setInquirySuffix(String text) {
        if (suffixView != null) {
            suffixView.setVisibility(View.VISIBLE);
            suffixView.setText(text);
        }
    }

    public void setRefreshText(final RefreshListener clickListener) {
        int colorDarkRed = -33001;
        CharacterStyle[] styles = new CharacterStyle[]{new ForegroundColorSpan(colorDarkRed)};
        // The refresh string is highlighted with the bare "%1s" pattern and this color.
        SpannableStringBuilder content = StringUtils.highlight(ResourceUtils.string("m4399_rec_inquiry_refresh"), "%1s", styles);

        if (prefixView != null) {
            prefixView.setVisibility(View.GONE);
        }
        if (suffixView != null) {
            suffixView.setVisibility(View.GONE);
        }

        // 将属性传递给动画布局，并显示
        showStyledText(content);

        // 注册重新刷新动作
        balanceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceView.setVisibility(View.GONE);

                // 正在加载
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(loadingAnim);

                clickListener.onRefresh();
            }
        });
    }

    public void setTextSize(int textSize){
        if(balanceView!=null){
            balanceView.setTextSize(textSize);
        }
    }

    public void setYoubiBalance(String balance) {
        // Example: "30.00" becomes "30", "30.50" stays; null is passed on unchanged.
        if (balance != null && balance.endsWith(".00")) {
            balance = balance.replace(".00", "");
        }
        setYoubiText(balance);
    }
    public void setYoubiBalanceStr(String balance){
        setInquiryPrefix(ResourceUtils.string("m4399_ope_usercenter_youbi_pre_label"));
        setInquirySuffix(ResourceUtils.string("m4399_ope_usercenter_youbi_unit"));
        setYoubiBalance(balance);
    }

    public void setYoubiText(String text){
        int colorDarkRed = -33001;
        final CharacterStyle styleColorRed = new ForegroundColorSpan(colorDarkRed);
        final CharacterStyle styleBold = new StyleSpan(Typeface.BOLD);
        CharacterStyle[] styles = new CharacterStyle[]{styleColorRed, styleBold};
        // Applies both the color and the bold style through the bare "%1s" pattern.
        SpannableStringBuilder content = StringUtils.highlight(text, "%1s", styles);
        showStyledText(content);
    }

    private void init(Context context) {
        // The layout is inflated first so the "content" frame exists; the spinner is added and
        // started at once, so the bar shows loading until the first result.
        LayoutInflater.from(context).inflate(ResourceUtils.layout("m4399_inquiry_bar"), this);

        // loading 的小转动圈
        loadingIcon = new ImageView(getContext());
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingIcon.setLayoutParams(new LayoutParams(ResourceUtils.dip2px(
                12.0F), ResourceUtils.dip2px(12.0F)));
        loadingIcon.setImageResource(ResourceUtils.drawable("m4399_small_circle"));

        // 加载点：消息
        contentLayout = (FrameLayout) findViewById(ResourceUtils.id("content"));
        contentLayout.addView(loadingIcon);

        // 加载点：转动圈
        loadingAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtils.anim("m4399_rec_loading_anim"));
        loadingIcon.startAnimation(loadingAnim);

        prefixView = (TextView) findViewById(ResourceUtils.id("content_prefix"));
        suffixView = (TextView) findViewById(ResourceUtils.id("content_suffix"));

        initBalanceView();
    }

    /**
     * 请求余额信息
     *
     * @param uid       用户 id
     * @param token     用户 token
     */
    public void requestBalance(String uid, String token, String gameUnion, final BalanceCallback callback) {
        // Sends uid, token and game_union; the RequestTask runs with the default mode and a
        // fetching-balance message.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", gameUnion);

        new RequestTask<String>(getContext(), new BalanceRequest(params),
                new RequestTask.Callback<String>() {
                    @Override
                    public void onResult(boolean succeed, int code,
                                             String message, String balance) {
                        // On success the balance is stored via YoubiExchangePay before display;
                        // the callback runs on both outcomes, so with the default handler
                        // setYoubiBalance runs twice on success.
                        if (succeed) {
                            YoubiExchangePay.setExchangeTag(balance);
                            setYoubiBalance(balance);
                        }
                        callback.onResult(succeed, message, balance);
                    }
                }).execute(RequestTask.DEFAULT_MODE, ResourceUtils.string("m4399_rec_fetching_youbi_balance"));
    }

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InquiryBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initBalanceView() {
        balanceView = new TextView(getContext());
        balanceView.setGravity(Gravity.CENTER);
        balanceView.setVisibility(View.GONE);

        // Added after the spinner, so it is drawn on top of it in the frame.
        contentLayout.addView(balanceView);
    }

    final boolean isActivityFinished() {
        boolean result = false;
        // Also true when the activity is null; BalanceResultHandler uses this to drop late
        // results.
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.info("inquiryBar's activity is finished!");
            result = true;
        }
        return result;
    }

    /**
     * 根据传入的属性，显示经过样式过滤之后的结果
     *
     * @param content 带样式的文字
     */
    private void showStyledText(SpannableStringBuilder content) {
        // Stopping the animation before hiding keeps the spinner from running while invisible.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);

        if (balanceView != null) {
            // The cast holds because balanceView was added to a FrameLayout in initBalanceView and
            // got its default FrameLayout params.
            LayoutParams params = (LayoutParams) balanceView.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, 0, 0);
            balanceView.setLayoutParams(params);
            balanceView.setVisibility(View.VISIBLE);
            balanceView.setText(content);
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * 获取余额数据
     */
    public void fetchBalance(String uid, String token, String gameUnion,
                             BalanceCallback balanceCallback) {
        // Labels are shown before the request, so they sit around the spinner while it loads.
        setInquiryPrefix(ResourceUtils.string("m4399_ope_usercenter_youbi_pre_label"));
        setInquirySuffix(ResourceUtils.string("m4399_ope_usercenter_youbi_unit"));
        this.requestBalance(uid, token, gameUnion, balanceCallback);
    }

    /**
     * 获取并显示余额数据，失败时显示刷新入口
     */
    public void fetchBalance(String uid, String token, String gameUnion) {
        // Each call makes a fresh handler holding these arguments, so a later retry reuses them.
        fetchBalance(uid, token, gameUnion, new BalanceResultHandler(this, uid, token, gameUnion));
    }

}
