/*
 * Builds the personal center home page: a header with account info, a navigation bar, a grid of
 * entry tiles, and video and recommended-game grids filled from one network request. onCreateView
 * inflates and wires the views. loadData then either shows a network error page or requests the
 * index endpoint. A code-0 response goes to applyConfig, which parses an IndexConfig, fills the
 * grids, requests a new coupon before building the entry tiles, and attaches click listeners.
 * Clicks mostly open pages through LaunchHelper.LaunchBuilder with a request code, reading URLs
 * and package names from the stored IndexConfig. The host activity drives the shared
 * ProgressController through the Refreshable callbacks and triggers a full reload through
 * onSwitched.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.GameItem;
import cn.m4399.operate.IndexConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NavEntry;
import cn.m4399.operate.NetworkRequest;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ProgressController;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ResultNotifier;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.VideoItem;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.screenshot.ScreenshotSaver;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.GameAdapter;
import cn.m4399.operate.ui.widget.GameCircleView;
import cn.m4399.operate.ui.widget.GridView4ScrollView;
import cn.m4399.operate.ui.widget.HeadInfoView;
import cn.m4399.operate.ui.widget.IndexItemAdapter;
import cn.m4399.operate.ui.widget.VideoAdapter;
import cn.m4399.recharge.coupon.Coupon;
import cn.m4399.recharge.coupon.NewCouponLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心首页
 */
public class IndexFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        UserCenterActivity.SwitchUserStateListener, UserCenterActivity.Refreshable {
    /**
     * Both lists start empty so the adapters can be built before data arrives. They are later
     * replaced by parsed lists, and onItemClick reads positions from these fields.
     */
    private List<VideoItem> videos = new ArrayList<VideoItem>();
    private List<GameItem> games = new ArrayList<GameItem>();
    private GridView4ScrollView videoGrid;
    private GridView4ScrollView gameGrid;
    private GridView4ScrollView indexGrid;
    private VideoAdapter videoAdapter;
    private GameAdapter gameAdapter;
    private LinearLayout moreVideoLayout;
    private LinearLayout moreGameLayout;
    private RelativeLayout videoContainer;
    private RelativeLayout gameContainer;
    private TextView recommendReason;
    private ImageView shareButton;
    private LinearLayout dynamicButton;
    private HeadInfoView headInfoView;
    /**
     * Kept across view recreation, and returned unchanged once configLoaded is true.
     */
    private View rootView;
    private ProgressController progressController;
    /**
     * Null until a code-0 response arrives. The listeners that read it are attached only after it
     * is set.
     */
    private IndexConfig indexConfig;
    /**
     * Cleared when a request starts and set only on a code-0 result.
     */
    private boolean configLoaded;
    private GameCircleView circleView;
    /**
     * Config key under which a coupon tile click stores the uid followed by the coupon id.
     */
    public static String couponClickKey = "index_click_coupon_key";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A true result from checkActivityValid makes every guard in this class bail out. Here it
        // returns the base Fragment view and builds nothing.
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // A view whose data has already loaded is reused. One whose request failed or is still
        // pending is inflated and loaded again.
        if (rootView != null && configLoaded) {
            return rootView;
        }

        rootView = inflater.inflate(ResourceUtils.layout("m4399_ope_fragment_personal_index"), container, false);
        indexGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.id("index_gv"));
        videoGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.id("index_video_gv"));
        gameGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.id("index_game_gv"));
        recommendReason = (TextView) rootView.findViewById(ResourceUtils.id("index_recommend_reason_tv"));
        moreVideoLayout = (LinearLayout) rootView.findViewById(ResourceUtils.id("index_more_video"));
        moreGameLayout = (LinearLayout) rootView.findViewById(ResourceUtils.id("index_more_game"));
        videoContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.id("index_video_re"));
        gameContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.id("index_game_re"));
        circleView = (GameCircleView) rootView.findViewById(ResourceUtils.id("circle_view"));
        // The circle view stays hidden here; applyConfig gives it its info and data.
        circleView.setVisibility(View.GONE);

        // initHeadInfo must run before loadData, because the load callback calls
        // progressController.finish().
        initShareEntries();
        initHeadInfo();
        initNav();
        loadData();

        return rootView;
    }

    private void openFeedback() {
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return;
        }

        // openLink hands the resolved link and name to the callback. The page opens with request
        // code 16 and a query appended: link L becomes L?tab=question&sdk_version= followed by the
        // SDK version.
        AccountCenterUtils.openLink(getActivity(), ApiEndpoints.FEEDBACK_URL,
                ApiEndpoints.FEEDBACK_NAME, new AccountCenterUtils.LinkCallback() {

                    @Override
                    public void onLink(String link, String name) {
                        new LaunchHelper.LaunchBuilder(getActivity())
                                .setRequestCode(16)
                                .setWebUrl(link + "?tab=question&sdk_version="
                                        + SdkCore.getInstance().getVersion())
                                .setTitle(ResourceUtils.string("m4399_ope_feedback"))
                                .build();
                    }
                });
    }

    /**
     * 初始化账号信息
     */
    private void initHeadInfo() {
        // The controller is shared: the header view, the load callback and the Refreshable
        // callbacks all drive it.
        progressController = new ProgressController(rootView, 3);
        headInfoView = (HeadInfoView) rootView.findViewById(ResourceUtils.id("head_info_view"));
        headInfoView.setPgController(progressController);

    }

    /**
     * 初始化导航的一些功能
     */
    private void initNav() {
        CommonNavView navView = (CommonNavView) rootView.findViewById(ResourceUtils.id("index_nav"));
        navView.setLeftText(ResourceUtils.string("m4399_ope_index_title"));
        navView.setINavListener(new CommonNavView.NavListener() {

            @Override
            public void onClickLeft() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                // exitAll runs on the page manager even when no activity is attached.
                SdkCore.getInstance().getPageManager().exitAll();
            }

            @Override
            public void onClickRight() {
                // Event 7 is reported before the guard, so it is counted even when the click is
                // dropped.
                ResultNotifier.reportEvent(7);
                if (ActivityChecker.checkActivityValid(getActivity())) {
                    return;
                }

                // The session is prepared for a switch before the switch-user action is launched
                // for a result.
                SdkCore.getInstance().getSession().prepareSwitch();
                new LaunchHelper.LaunchBuilder(getActivity())
                        .setStartForResult(true)
                        .setDialogRes(ResourceUtils.drawable("m4399_ope_dialog_img_user_account"))
                        .setDialogMessage(ResourceUtils.string("m4399_ope_pop_user_center_msg"))
                        .setPackageName("com.m4399.gamecenter.action.SWITCH_USER").build();
            }
        });
    }

    /**
     * Whether the host activity is missing or finishing.
     * 
     * @return yes or no
     */
    private boolean isActivityGone() {
        // A missing activity and a finishing activity both count as gone, and both are logged.
        boolean ret = (getActivity() == null || getActivity().isFinishing());
        if (ret) {
            Logger.warn("IndexFragment's activity is finished!");
        }
        return ret;
    }

    /**
     * 是否为竖屏
     */
    private boolean isPortrait() {
        // Only the two portrait constants count as portrait. Every other orientation takes the
        // landscape values used by the grids.
        return (OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                || (OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void initShareEntries() {
        shareButton = (ImageView) rootView.findViewById(ResourceUtils.id("index_share"));
        // Both share entries follow the same config flag: visible when sharing is enabled, gone
        // otherwise.
        shareButton.setVisibility(SdkCore.getInstance().getConfig().isShareEnabled() ? View.VISIBLE : View.GONE);
        dynamicButton = (LinearLayout) rootView.findViewById(ResourceUtils.id("index_dynamic"));
        dynamicButton.setVisibility(!SdkCore.getInstance().getConfig().isShareEnabled() ? View.GONE : View.VISIBLE);
    }

    // Load data into views.
    private void loadData() {
        // The adapters are rebuilt on every load, including after an account switch, from whatever
        // lists the fields hold at that moment.
        videoAdapter = new VideoAdapter(getActivity(), videos);
        videoGrid.setAdapter(videoAdapter);

        gameAdapter = new GameAdapter(getActivity(), games);
        gameGrid.setAdapter(gameAdapter);

        // Network error page if can't get real data.
        if (!NetworkUtils.isConnected(getActivity())) {
            // Offline, the request is skipped entirely. Error type 1 is also used for result code
            // 2 below.
            showErrorPage(this, 1);
        } else {
            configLoaded = false;
            NetworkRequest request = new NetworkRequest(getActivity(),
                    new NetworkRequest.RequestCallback() {
                        @Override
                        public void onResult(ApiResult result) {
                            // The response may arrive after the activity is gone, in which case no
                            // view is touched.
                            if (isActivityGone()) {
                                return;
                            }

                            progressController.finish();
                            // Code 0 applies the data, 5 shows error type 2, and 2 shows error
                            // type 1. Any other code only stops the progress.
                            if (result.getCode() == 0) {
                                configLoaded = true;
                                applyConfig(result.getData());
                            } else if (result.getCode() == 5) {
                                showErrorPage(IndexFragment.this, 2);
                            } else if (result.getCode() == 2) {
                                showErrorPage(IndexFragment.this, 1);
                            }
                        }
                    });
            request.requestData(ApiEndpoints.INDEX_URL, request.buildParams());
        }
    }

    private void applyConfig(final JSONObject object) {
        // Apply the real data
        if (object != null) {
            indexConfig = new IndexConfig(object);
            // The entry tiles wait for the coupon request. Success passes the coupon's quota and
            // id, failure passes nulls, and both paths parse the same enter_config object.
            NewCouponLoader.requestNewCoupon(new NewCouponLoader.NewCouponCallback() {

                @Override
                public void onNewCoupon(Coupon newCoupon) {

                    buildEntries(newCoupon.quota, newCoupon.couponId,
                            NavEntry.parseList(object.optJSONObject("enter_config")));
                }

                @Override
                public void onRequestFailed() {
                    buildEntries(null, null, NavEntry.parseList(object.optJSONObject("enter_config")));
                }
            });
            bindVideos(object);
            bindRecommend(object);
            headInfoView.updateLinks(indexConfig);
            circleView.setCircleInfo(indexConfig);
            circleView.loadData(object);
            // Listeners are attached last, so the more, share and dynamic buttons and the video
            // and game grids do nothing until data has loaded.
            bindListeners();
        }
    }

    private void bindListeners() {
        moreVideoLayout.setOnClickListener(this);
        moreGameLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        dynamicButton.setOnClickListener(this);
        videoGrid.setOnItemClickListener(this);
        gameGrid.setOnItemClickListener(this);
    }

    private void bindVideos(JSONObject object) {
        // Prepare videos.
        videos = VideoItem.parseLinks(object.optJSONArray("vedio_list"),
                isPortrait() ? 2 : 4);
        videoAdapter.setData(videos);
        videoContainer.setVisibility((videos.size() == 0) ? View.GONE : View.VISIBLE);
    }

    private void bindRecommend(JSONObject object) {

        // Prepare games.
        games = GameItem.parseList(object.optJSONArray("recommend_list"),
                isPortrait() ? 4 : 10);
        gameAdapter.setData(games);

        // Reason of recommending.
        String reason = object.optString("recommend_reason");
        recommendReason.setText(reason);
        gameContainer.setVisibility((games.size() == 0) ? View.GONE : View.VISIBLE);
    }

    private void buildEntries(String quota, String id, List<NavEntry> entries) {
        // Update to correct message of certain type.
        for (NavEntry navEntry : entries) {
            // Known types get their display name key. Coupon tiles also carry the quota and coupon
            // id, which are null if the coupon request failed. Unknown types are left as parsed.
            switch (navEntry.getType()) {
                case "circle":
                    navEntry.setNameKey("m4399_ope_game_circle");
                    break;
                case "strategy":
                    navEntry.setNameKey("m4399_ope_strategy");
                    break;
                case "coupon":
                    navEntry.setNameKey("m4399_ope_coupon");
                    navEntry.setQuota(quota);
                    navEntry.setCouponId(id);
                    break;
                case "feedback":
                    navEntry.setNameKey("m4399_ope_complaint");
                    break;
                case "service":
                    navEntry.setNameKey("m4399_ope_problem");
                    break;
                default:
                    break;
            }
        }

        IndexItemAdapter adapter = new IndexItemAdapter(getActivity(), entries);
        indexGrid.setAdapter(adapter);
        // Portrait uses 3 columns. Landscape puts every entry in one row, so 5 entries give 5
        // columns.
        indexGrid.setNumColumns(isPortrait() ? 3 : entries.size());
        // The tile click listener is set here because this grid's adapter exists only after the
        // coupon request returns.
        indexGrid.setOnItemClickListener(this);
    }

    private void handleEntryClick(IndexItemAdapter adapter, NavEntry navEntry) {
        // Dispatches on the same type strings that buildEntries labelled. Any other type does
        // nothing.
        switch (navEntry.getType()) {
            case "circle":
                new LaunchHelper.LaunchBuilder(getActivity())
                        .setRequestCode(13)
                        .setPackageName(indexConfig.getCirclePackage())
                        .setWebUrl(indexConfig.getCircleUrl())
                        .setTitle(ResourceUtils.string("m4399_ope_index_game_circle"))
                        .setDialogRes(ResourceUtils.drawable("m4399_ope_dialog_img_game_circle"))
                        .setDialogMessage(ResourceUtils.string("m4399_ope_pop_game_circle_msg"))
                        .build();
                break;
            case "strategy":
                new LaunchHelper.LaunchBuilder(getActivity())
                        .setRequestCode(14)
                        .setPackageName(indexConfig.getStrategyPackage())
                        .setWebUrl(indexConfig.getStrategyUrl())
                        .setTitle(ResourceUtils.string("m4399_ope_index_strategy"))
                        .setDialogRes(ResourceUtils.drawable("m4399_ope_dialog_raiders"))
                        .setDialogMessage(ResourceUtils.string("m4399_ope_pop_user_raiders_msg"))
                        .build();
                break;
            case "coupon":
                ResultNotifier.reportEvent(12);
                ActivityLauncher.openCouponList(getActivity(), SdkCore.getInstance().getGameInfo().getCouponUrl());
                // The saved value is the uid followed by the coupon id, so uid 12 and coupon 7
                // give "127". notifyDataSetChanged then redraws the tiles.
                SdkCore.getInstance().saveConfig(couponClickKey, SdkCore.getInstance().getUserInfo().getUid() + navEntry.getCouponId()); // empty current clicked message
                adapter.notifyDataSetChanged();
                break;
            case "feedback":
                openFeedback();
                break;
            case "service":
                ResultNotifier.reportEvent(35);
                ActivityLauncher.openAccountPage(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Hiding and then showing the entry grid forces it to be laid out again on each resume.
        indexGrid.setVisibility(View.GONE);
        indexGrid.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        // One handler serves all three grids. The parent's view id picks the branch, and position
        // indexes the list that grid's adapter was given.
        if (view.getId() == ResourceUtils.id("index_gv")) {
            IndexItemAdapter itemAdapter = (IndexItemAdapter) view.getAdapter();
            handleEntryClick(itemAdapter, itemAdapter.getItem(position));
        } else if (view.getId() == ResourceUtils.id("index_video_gv")) {
            ResultNotifier.reportEvent(17);
            String link = videos.get(position).getLink();
            String title = videos.get(position).getName();
            // Videos open CustomWebActivity directly with URL and title extras, without going
            // through LaunchHelper.
            Intent intent = new Intent(getActivity(), CustomWebActivity.class);
            intent.putExtra("custom.web.url", link);
            intent.putExtra("custom.web.title", title);
            startActivity(intent);
        } else if (view.getId() == ResourceUtils.id("index_game_gv")) {
            String link = games.get(position).getUrl();
            String title = games.get(position).getTitle();
            new LaunchHelper.LaunchBuilder(getActivity())
                    .setRequestCode(19)
                    .setTitle(title)
                    .setWebUrl(link)
                    .build();
        }
    }

    @Override
    public void onRequestStart(int maxTimes) {
        // Together with the two callbacks below, this drives the same progressController that the
        // load callback finishes.
        progressController.start(maxTimes);
    }

    @Override
    public void onRequestFailed() {
        progressController.finish();
    }

    @Override
    public void onRequestSuccess() {
        progressController.increment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.id("index_more_video")) {
            // Activity may be destroyed during switching.
            if (ActivityChecker.checkActivityValid(getActivity())) {
                return;
            }
            // indexConfig is non-null here, because this listener is attached only by applyConfig.
            new LaunchHelper.LaunchBuilder(getActivity())
                    .setRequestCode(18)
                    .setTitle(ResourceUtils.string("m4399_ope_index_more_videos"))
                    .setWebUrl(indexConfig.getMoreVideosUrl())
                    .build();
        } else if (v.getId() == ResourceUtils.id("index_more_game")) {
            // Activity may be destroyed during switching.
            if (ActivityChecker.checkActivityValid(getActivity())) {
                return;
            }

            new LaunchHelper.LaunchBuilder(getActivity())
                    .setRequestCode(21)
                    .setTitle(ResourceUtils.string("m4399_ope_index_more_games"))
                    .setWebUrl(indexConfig.getMoreGamesUrl())
                    .build();
        } else if (v.getId() == ResourceUtils.id("index_share")) {
            ResultNotifier.reportEvent(28);
            // The saved screenshot path is reset. From Lollipop on, the activity is finished with
            // screenshotPending set; older versions show the share dialog directly.
            ScreenshotSaver.setSavedPath(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UserCenterActivity.screenshotPending = true;
                getActivity().finish();
            } else {
                ShareDialog.show(getActivity(), true);    
            }
        } else if (v.getId() == ResourceUtils.id("index_dynamic")) {
            // Launches the zone-topic action using the game-circle dialog image and message.
            new LaunchHelper.LaunchBuilder(getActivity())
                    .setRequestCode(27)
                    .setPackageName("com.m4399.gamecenter.action.ZONE_TOPIC")
                    .setDialogRes(ResourceUtils.drawable("m4399_ope_dialog_img_game_circle"))
                    .setDialogMessage(ResourceUtils.string("m4399_ope_pop_game_circle_msg"))
                    .build();
        }
    }

    public void showErrorPage(Fragment fragment, int type) {
        // Needs an attached activity. The framelayout container is replaced by a NetworkFragment
        // that receives the page to restore, the error type, the nav title and the container id.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NetworkFragment f = new NetworkFragment();
        f.setContentFragment(fragment);
        Bundle args = new Bundle();
        args.putInt("error_type", type);
        args.putString("nav_title", ResourceUtils.string("m4399_ope_index_title"));
        args.putInt("container_id", ResourceUtils.id("framelayout"));
        f.setArguments(args);
        transaction.replace(ResourceUtils.id("framelayout"), f);
        // commitAllowingStateLoss lets this run from a network callback after the activity has
        // saved its state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSwitched() {
        // The header is refreshed first, then all data is reloaded through loadData.
        headInfoView.refreshUserInfo();
        loadData();
    }

    /**
     * Resets the private child FragmentManager via reflection.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears Fragment's private mChildFragmentManager after the view is destroyed. If the
            // field is absent or inaccessible in the support library in use, the exception is
            // rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
