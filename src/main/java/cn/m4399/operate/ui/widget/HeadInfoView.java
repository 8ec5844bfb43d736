/*
 * Shows the signed-in user's header panel: name, round avatar, balance (through inquiryBar), an
 * unread-message dot, optional gift and website rows, and a colour-coded ping badge. The
 * constructor inflates the layout and looks up the views, wires clicks to this view, fills in user
 * data and starts a server validation. The validation callbacks and every message check call
 * increment on the shared pgController, so setPgController must be called before any of them run.
 * The floating ball pushes ping values through updatePing. updateLinks stores the gift and site
 * data that the click handler later hands to LaunchHelper.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.IndexConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.MessageChecker;
import cn.m4399.operate.MessageInfo;
import cn.m4399.operate.ProgressController;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ResultNotifier;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.control.accountcenter.ServerValidator;
import cn.m4399.operate.ui.fragment.LaunchHelper;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.operate.ui.widget.ball.AssistView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.ui.widget.InquiryBar;

/**
 * Acts as the click listener for five rows and, once initViews registers it with the floating
 * ball, as that ball's ping listener.
 */
public class HeadInfoView extends RelativeLayout implements View.OnClickListener, AssistView.PingListener {
    private View rootView;

    private TextView userNameView;
    private ImageView avatarView;
    private LinearLayout msgView;
    private LinearLayout giftView;
    private LinearLayout qqView;
    private TextView siteView;
    private View lineOneView;
    private View lineTwoView;

    private RelativeLayout avatarContainer;
    private ImageView msgDot;

    private UserInfo userInfo;
    private MessageChecker messageChecker;

    private String websiteUrl;
    private String giftContent;
    private String giftDesc;

    private TextView pingValueView; // 用于显示 ping 值，不大于 0 时表示 ping 值还未测出
    private LinearLayout pingView; // 用于设置 ping 值展示区背景，由 pingValue 决定背景色

    /**
     * Shared progress counter. It is never created here, and the callbacks from validateUser and
     * refreshUserInfo call increment on it without a null check.
     */
    private ProgressController pgController;
    private InquiryBar inquiryBar = null;


    /**
     * Order matters: initViews must find the views first, because bindListeners and
     * refreshUserInfo dereference them. Validation starts last.
     */
    public HeadInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        bindListeners();
        refreshUserInfo();
        validateUser();
    }

    /**
     * A plain cast of the hosting context, so the view must be inflated with a FragmentActivity
     * context or every caller fails with ClassCastException.
     */
    private FragmentActivity getActivity() {
        return (FragmentActivity) getContext();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResourceUtils on every click and compared one by one.
        // The first match wins.
        int id = v.getId();
        if (id == ResourceUtils.getId("index_client_qq")) {
            ActivityLauncher.openAccountPage(getActivity());
        } else if (id == ResourceUtils.getId("index_head_avater_view")) {
            ResultNotifier.reportEvent(6);
            // The report is always sent, but the fragment swap happens only when
            // checkActivityValid returns false. The same gate guards the message row below.
            if (!ActivityChecker.checkActivityValid(getActivity())) {
                AccountCenterUtils.replaceFragment(getActivity(), new PersonalSettingFragment());
            }
        } else if (id == ResourceUtils.getId("index_msg_view")) {
            if (!ActivityChecker.checkActivityValid(getActivity())) {
                // The dot is hidden as soon as the row is tapped, before the link is fetched. The
                // next refreshUserInfo message check may show it again.
                msgDot.setVisibility(INVISIBLE);
                AccountCenterUtils.openLink(getActivity(),
                        ApiEndpoints.MESSAGE_CENTER_URL,
                        ApiEndpoints.MESSAGE_CENTER_PATH,
                        new AccountCenterUtils.LinkCallback() {
                            @Override
                            public void onLink(String url, String title) {
                                new LaunchHelper.LaunchBuilder(getActivity())
                                        .setRequestCode(9)
                                        .setWebUrl(url)
                                        .setTitle(ResourceUtils.getString("m4399_ope_usercenter_information_center"))
                                        .build();
                            }
                        });
            }
        } else if (id == ResourceUtils.getId("index_gift")) {
            // giftContent and giftDesc stay null until updateLinks receives a config in which the
            // gift or website field is non-empty.
            new LaunchHelper.LaunchBuilder(getActivity())
                    .setRequestCode(10)
                    .setActionUrl(giftContent)
                    .setWebUrl(giftDesc)
                    .setTitle(ResourceUtils.getString("m4399_ope_index_gift"))
                    .setDialogRes(ResourceUtils.getDrawable("m4399_ope_dialog_img_gift_bag"))
                    .setDialogMessage(ResourceUtils.getString("m4399_ope_pop_gift_bag_msg"))
                    .build();
        } else if (id == ResourceUtils.getId("index_site")) {
            new LaunchHelper.LaunchBuilder(getActivity())
                    .setRequestCode(11)
                    .setWebUrl(websiteUrl)
                    .setTitle(ResourceUtils.getString("m4399_ope_index_website"))
                    .setDialogRes(ResourceUtils.getDrawable("m4399_ope_dialog_img_website"))
                    .setDialogMessage(ResourceUtils.getString("m4399_ope_pop_website_msg"))
                    .build();
        }
    }

    public void setPgController(ProgressController pgController) {
        this.pgController = pgController;
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated views directly under this RelativeLayout,
        // so rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_index_base_info"), this);

        ImageView arrowIcon = (ImageView) rootView.findViewById(ResourceUtils.getId("index_vip_arrow"));

        userNameView = (TextView) rootView.findViewById(ResourceUtils.getId("index_user_name"));
        avatarView = (ImageView) rootView.findViewById(ResourceUtils.getId("index_user_avater"));
        msgView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_msg_view"));
        giftView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_gift"));
        qqView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_client_qq"));

        TextView qqTextView = (TextView) rootView.findViewById(ResourceUtils.getId("customer_service"));
        ImageView qqImageView = (ImageView) findViewById(ResourceUtils.getId("customerServiceImg"));
        siteView = (TextView) rootView.findViewById(ResourceUtils.getId("index_site"));
        lineOneView = rootView.findViewById(ResourceUtils.getId("index_line_one"));
        lineTwoView = rootView.findViewById(ResourceUtils.getId("index_line_two"));

        avatarContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_head_avater_view"));
        msgDot = (ImageView) rootView.findViewById(ResourceUtils.getId("index_msg_dot"));

        pingView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("ping_view"));
        // The badge is visible only when the game config enables it. updatePing still writes text
        // and background to it while it is gone.
        pingView.setVisibility(SdkCore.getInstance().getGameInfo().isPingViewEnabled() ? View.VISIBLE : View.GONE);
        pingValueView = (TextView) rootView.findViewById(ResourceUtils.getId("ping_value_tv"));
        messageChecker = new MessageChecker();

        inquiryBar = (InquiryBar) rootView.findViewById(ResourceUtils.getId("inquiry_bar"));
        inquiryBar.setTextSize(12);
        // From here on the floating ball reports ping values to this instance through updatePing,
        // until the header leaves its window.
        SdkCore.getInstance().getFloatingBall().setPingListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ball outlives the user center: it lets go of this header and its activity.
        SdkCore.getInstance().getFloatingBall().setPingListener(null);
    }

    private void bindListeners() {
        qqView.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);
        msgView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        siteView.setOnClickListener(this);
    }


    /**
     * Lets late callbacks skip UI work once the hosting activity is missing or closing, and logs
     * that case.
     */
    private boolean isActivityFinished() {
        boolean finished = (getActivity() == null || getActivity().isFinishing());
        if (finished) {
            Logger.debug("IndexFragment's activity is finished!");
        }
        return finished;
    }

    private void validateUser() {
        new ServerValidator().validateOnly(getActivity(), true,
                new ServerValidator.ValidateListener() {

                    @Override
                    public void invalidated(int code, String msg, String error) {
                        // A failed validation still advances the progress counter, so loading can
                        // finish either way. Unlike validated, this path does not consult
                        // isActivityFinished.
                        pgController.increment();
                    }

                    @Override
                    public void validated(User user) {
                        if (!isActivityFinished()) {
                            pgController.increment();
                            Logger.debug("reValidateUser finished");
                        }
                    }
                });
    }

    public void refreshUserInfo() {
        // Re-reads the user from SdkCore on every call, so calling this again refreshes balance,
        // unread dot, name and avatar. Each call also adds one more increment on pgController when
        // the check answers.
        userInfo = SdkCore.getInstance().getUserInfo();
        inquiryBar.fetchBalance(userInfo.getUid(),
                userInfo.getToken(),
                SdkCore.getInstance().getGameInfo().getGameId());

        messageChecker.check(new MessageChecker.Callback() {

            @Override
            public void onResult(boolean hasMsg, MessageInfo messageInfo) {
                // A result that arrives after the activity is closing neither counts toward
                // progress nor touches the dot.
                if (!isActivityFinished()) {
                    pgController.increment();
                    if (hasMsg) {
                        msgDot.setVisibility(VISIBLE);
                    } else {
                        msgDot.setVisibility(INVISIBLE);
                    }
                }
            }
        });

        String username = userInfo.getUsername();
        String userId = userInfo.getUserId();
        // Prefers the user name and falls back to the user id; if both are empty, the text keeps
        // its earlier value. A value longer than 13 characters is cut to its first 14 characters
        // plus "...". For example, a 20-character name shows characters 0 to 13 followed by the
        // ellipsis.
        if (!StringUtils.isEmpty(username)) {
            userNameView.setText(username.length() > 13 ? username.substring(0, 14) + "..."
                    : username);
        } else if (!StringUtils.isEmpty(userId)) {
            userNameView.setText(userId.length() > 13 ? userId.substring(0, 14) + "..."
                    : userId);
        }
        // A corner radius of 360 pixels turns any bitmap up to 720 pixels across into a circle.
        // Empty or failing URLs show the default avatar, and loaded images are cached in memory
        // and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(360))
                .showImageForEmptyUri(ResourceUtils.getDrawable("m4399_ope_avatar_default"))
                .showImageOnFail(ResourceUtils.getDrawable("m4399_ope_avatar_default"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), avatarView, options);


    }

    public void updateLinks(IndexConfig config) {
        // When neither link is present, only the first divider is hidden. The stored link fields
        // and the gift and site rows keep whatever state they had before.
        if (TextUtils.isEmpty(config.getGiftContent()) && TextUtils.isEmpty(config.getWebsiteUrl())) {
            // Both links empty: hide the first divider.
            lineOneView.setVisibility(View.GONE);
        } else {
            // Stored for onClick, which passes them to LaunchHelper when the gift or site row is
            // tapped.
            websiteUrl = config.getWebsiteUrl();
            giftContent = config.getGiftContent();
            giftDesc = config.getGiftDesc();

            lineOneView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(config.getGiftContent())) {
                giftView.setVisibility(View.GONE);
            } else {
                giftView.setVisibility(View.VISIBLE);
            }

            // A missing website hides both the site row and the second divider.
            if (TextUtils.isEmpty(config.getWebsiteUrl())) {
                siteView.setVisibility(View.GONE);
                lineTwoView.setVisibility(View.GONE);
            } else {
                siteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updatePing(int avgSpeedMs) {
        if (pingValueView == null || pingView == null) {
            return;
        }

        // Values are sorted into bands in order: zero or less shows the no-value text on grey,
        // below the fluent threshold green, below the normal threshold orange, otherwise red. With
        // thresholds of 100 and 200, a value of 150 fails the first test and passes the second, so
        // it shows orange. The checks assume the fluent threshold is lower than the normal one.
        if (avgSpeedMs <= 0) {
            pingValueView.setText(ResourceUtils.getString("m4399_ope_ping_no_value"));
            pingView.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_ping_gray_bg"));
        } else if (avgSpeedMs < SdkCore.getInstance().getGameInfo().getPingFluentThreshold()) {
            pingValueView.setText(String.format(ResourceUtils.getString("m4399_ope_ping_fluent"), avgSpeedMs));
            pingView.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_ping_green_bg"));
        } else if (avgSpeedMs < SdkCore.getInstance().getGameInfo().getPingNormalThreshold()) {
            pingValueView.setText(String.format(ResourceUtils.getString("m4399_ope_ping_normal"),avgSpeedMs));
            pingView.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_ping_orange_bg"));
        } else {
            pingValueView.setText(String.format(ResourceUtils.getString("m4399_ope_ping_unsmooth"), avgSpeedMs));
            pingView.setBackgroundResource(ResourceUtils.getDrawable("m4399_ope_ping_red_bg"));
        }
    }
}
