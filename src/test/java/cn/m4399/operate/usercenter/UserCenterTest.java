/*
 * Covers the user centre home and its entries, the account switch through the game box, the quit
 * dialog, the forum links, and the screenshot share flow, each reached through the SDK's own entry
 * points. setUp starts StubServerProcess and resets ShareDialog.showing and ScreenshotSaver's
 * saved path. It then inits OperateCenter with a listener that records switched users, and plays
 * the web login as "player", whose uid the tests expect to be 100001. Activity controllers added
 * to pages are torn down in tearDown. installBox makes the package manager resolve a game-box
 * action, and boxSwitchResult fetches a token from the stub server. switchThroughBox combines
 * them, delivering that token as the result of the switch request.
 */
package cn.m4399.operate.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import cn.m4399.common.permission.AuthActivity;
import cn.m4399.example.Host;
import cn.m4399.example.TestGame;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.WebLogin;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.screenshot.ScreenshotSaver;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.widget.IndexItemAdapter;

/** The user center and the game-box pages, through the SDK's own entry points against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Base of every expected URL. The stub server serves pages and APIs under it.
     */
    static final String API = "https://api.sdk-host.example/";
    private final OperateCenter center = OperateCenter.getInstance();
    /**
     * Users passed to onSwitchUserAccountFinished, in order. An empty list means no switch was
     * applied.
     */
    private final List<User> switched = new ArrayList<>();
    /**
     * Answers passed to the quit callback, in order: true for confirm, false for cancel.
     */
    private final List<Boolean> quits = new ArrayList<>();
    /**
     * Controllers opened by a test. tearDown destroys those that are still alive.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        // Both values are static, so they are reset here to keep an earlier test's share or
        // screenshot state from leaking in.
        ShareDialog.showing = false;
        ScreenshotSaver.setSavedPath(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027").build());
        // A one-element array, so the anonymous listener can flag that init finished.
        final boolean[] inited = {false};
        center.init(game, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                inited[0] = true;
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
                switched.add(user);
            }

            @Override
            public void onUserAccountLogout(boolean isExit) {
            }
        });
        // Login only starts after init has reported back, which may take up to 20000 ms.
        assertTrue(Host.idleUntil(() -> inited[0], 20000));
        center.login(game, (ok, code, user) -> { });
        // Plays the web login page the SDK starts. The following isLogin assertion confirms it
        // worked.
        WebLogin.play(TestGame.started(game, LoginActivity.class, 10000), "player", "123456");
        assertTrue(center.isLogin());
    }

    /** Closes the pages a test opened, as the player leaving them would: an open web page refuses a second one. */
    @After
    public void tearDown() {
        for (ActivityController<?> page : pages) {
            // A page a test has already destroyed, as in the share test, is skipped to avoid
            // destroying it twice.
            if (!page.get().isDestroyed()) page.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, String id) {
        // The cast is unchecked. A wrong target type fails only where the caller uses the result,
        // and a missing id gives null.
        return (T) activity.findViewById(ResourceUtils.getId(id));
    }

    /** The game box as installed: it answers the given action. */
    static void installBox(String action) {
        // Registered for a plain Intent carrying the action, so resolving that action finds the
        // box's main activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.m4399.gamecenter";
        info.activityInfo.name = "com.m4399.gamecenter.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** The game box's answer to SWITCH_USER after its player signed in there. */
    static Intent boxSwitchResult(String username) throws Exception {
        // The "\\A" delimiter reads the whole response body as one token. The JSON supplies
        // refresh_token and uid, and account_type is the fixed "4399".
        JSONObject r = new JSONObject(new Scanner(new URL(API + "stub/gamebox/sign-in?password=123456&username=" + username)
                .openStream(), "UTF-8").useDelimiter("\\A").next());
        return new Intent().putExtra("refresh_token", r.getString("refresh_token"))
                .putExtra("account_type", "4399").putExtra("uid", r.getString("uid"));
    }

    private ActivityController<UserCenterActivity> openHome() throws Exception {
        // Returns only after the entry grid exists and has its adapter, since the home page loads
        // asynchronously.
        ActivityController<UserCenterActivity> home = Robolectric.buildActivity(UserCenterActivity.class).setup();
        pages.add(home);
        assertTrue(Host.idleUntil(() -> view(home.get(), "index_gv") != null
                && ((GridView) view(home.get(), "index_gv")).getAdapter() != null, 10000));
        return home;
    }

    private void tapEntry(Activity home, String type) {
        GridView grid = view(home, "index_gv");
        // Clicks every entry whose type matches. An unknown type clicks nothing, and the test
        // fails at its next assertion.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((IndexItemAdapter) grid.getAdapter()).getItem(i).getType().equals(type)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
    }

    private UserCenterActivity switchThroughBox(Intent result) throws Exception {
        UserCenterActivity home = openHome().get();
        // The box must resolve before nav_right is clicked, or the switch offers the download
        // dialog instead of starting the box.
        installBox("com.m4399.gamecenter.action.SWITCH_USER");
        view(home, "nav_right").performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The box is started for a result with request code 6666, carrying the current user's uid.
        assertEquals(6666, request.requestCode);
        assertEquals("100001", request.intent.getStringExtra("uid"));
        // Hands the result to the page's onActivityResult, which goes on to apply the switch.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        return home;
    }

    @Test
    public void homeShowsTheSignedInUsersPage() throws Exception {
        UserCenterActivity home = openHome().get();
        assertEquals("玩家一号，玩过这个游戏的人也在玩", ((TextView) view(home, "index_recommend_reason_tv")).getText().toString());
        assertEquals("player", ((TextView) view(home, "index_user_name")).getText().toString());
        // The stub's home data gives five grid entries and two videos.
        assertEquals(5, ((GridView) view(home, "index_gv")).getAdapter().getCount());
        assertEquals(2, ((GridView) view(home, "index_video_gv")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(home, "circle_view").getVisibility());
        assertTrue(Host.idleUntil(() -> view(home, "index_msg_dot").getVisibility() == View.VISIBLE, 5000));
        // The balance is spread over several child views of inquiry_bar, so text() joins them
        // before comparing.
        assertTrue(Host.idleUntil(() -> "柚币余额：1000个".equals(text(view(home, "inquiry_bar"))), 5000));
    }

    /** The texts a view shows, in order. */
    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        // Walks depth-first. Views that are neither a TextView nor a ViewGroup add an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void homeWithoutNetworkShowsTheErrorPageUntilTheNetworkReturns() throws Exception {
        // The activity is only created here, so the network can be cut before start and resume
        // trigger the first load.
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).create();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the original network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        UserCenterActivity home = controller.start().resume().visible().get();
        assertTrue(Host.idleUntil(() -> view(home, "webview_network_error") != null, 5000));
        view(home, "webview_network_error").performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        // While offline, only the error view exists, and the entry grid is never built.
        assertNull(view(home, "index_gv"));
        shadowOf(cm).setActiveNetworkInfo(online);
        view(home, "webview_network_error").performClick();
        assertTrue(Host.idleUntil(() -> view(home, "index_gv") != null
                && ((GridView) view(home, "index_gv")).getAdapter() != null, 10000));
    }

    @Test
    public void entriesOpenTheirPages() throws Exception {
        UserCenterActivity home = openHome().get();
        GridView videos = view(home, "index_video_gv");
        // Position 1 is the second video. It opens CustomWebActivity with that video's URL and
        // title.
        videos.performItemClick(videos.getAdapter().getView(1, null, videos), 1, 1);
        Intent video = TestGame.started(home, CustomWebActivity.class, 10000);
        assertEquals(API + "web/video-2.html", video.getStringExtra("custom.web.url"));
        assertEquals("高手进阶", video.getStringExtra("custom.web.title"));

        tapEntry(home, "feedback");
        assertTrue(Host.idleUntil(() -> view(home, "web_view") != null
                && shadowOf((WebView) view(home, "web_view")).getLastLoadedUrl() != null, 10000));
        // The feedback URL contains uid 100001, a fixed tab, and the SDK's own version.
        assertEquals(API + "web/feedback/100001.html?tab=question&sdk_version=" + SdkCore.getInstance().getVersion(),
                shadowOf((WebView) view(home, "web_view")).getLastLoadedUrl());
        assertEquals("问题反馈", ((TextView) view(home, "web_title")).getText().toString());
    }

    @Test
    public void switchFromTheGameBoxAppliesTheNewUser() throws Exception {
        switchThroughBox(boxSwitchResult("vip"));
        assertTrue(Host.idleUntil(() -> switched.size() == 1, 10000));
        // The vip account, uid 100004, must reach the listener, the SDK's user info and the
        // current account alike.
        assertEquals("100004", switched.get(0).getUid());
        assertEquals("100004", SdkCore.getInstance().getUserInfo().getUid());
        assertEquals("100004", center.getCurrentAccount().getUid());
    }

    @Test
    public void switchFromTheGameBoxTakesANumericUid() throws Exception {
        Intent result = boxSwitchResult("vip");
        // putExtra with the same key replaces the string uid with a long, checking that a numeric
        // uid is read too.
        switchThroughBox(result.putExtra("uid", Long.parseLong(result.getStringExtra("uid"))));
        assertTrue(Host.idleUntil(() -> switched.size() == 1, 10000));
        assertEquals("100004", switched.get(0).getUid());
    }

    @Test
    public void messagePageWithoutItsUrlCloses() {
        Intent intent = new Intent(game, UserCenterActivity.class).putExtra("FRG_TYPE", 2);
        assertTrue(Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void switchToAUserNewToTheGameSyncsFirst() throws Exception {
        switchThroughBox(boxSwitchResult("newbie"));
        // For newbie, an alert appears first. No switch happens until its neutral button is
        // pressed, after which uid 100003 arrives.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("newbie"));
        assertTrue(switched.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Host.idleUntil(() -> switched.size() == 1, 10000));
        assertEquals("100003", switched.get(0).getUid());
        assertEquals("newbie", SdkCore.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void expiredBoxTokenLeavesTheUserAndSaysWhy() throws Exception {
        UserCenterActivity home = openHome().get();
        installBox("com.m4399.gamecenter.action.SWITCH_USER");
        view(home, "nav_right").performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The result holds only the token "old" and no uid. The page must show the expiry toast
        // and keep uid 100001.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("refresh_token", "old"));
        assertTrue(Host.idleUntil(() -> "授权已过期，请重新登录游戏盒".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(switched.isEmpty());
        assertEquals("100001", SdkCore.getInstance().getUserInfo().getUid());
    }

    @Test
    public void switchWithoutTheGameBoxOffersItsDownloadPage() throws Exception {
        UserCenterActivity home = openHome().get();
        // With no box installed, nav_right shows an alert instead. Its positive button loads the
        // game box URL in the page's WebView.
        view(home, "nav_right").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> view(home, "web_view") != null
                && shadowOf((WebView) view(home, "web_view")).getLastLoadedUrl() != null, 10000));
        assertEquals(SdkCore.getInstance().getGameBoxUrl(), shadowOf((WebView) view(home, "web_view")).getLastLoadedUrl());
    }

    @Test
    public void couponEntryOpensTheCouponListPage() throws Exception {
        UserCenterActivity home = openHome().get();
        tapEntry(home, "coupon");
        Intent list = TestGame.started(home, CommonActivity.class, 10000);
        // The coupon entry starts CommonActivity with fragment_type 9 and the stub's coupon list
        // URL.
        assertEquals(9, list.getIntExtra("fragment_type", -1));
        assertEquals(API + "coupon/list.html", list.getStringExtra("coupon_list_url"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, list).setup().get();
        WebView web = view(page, "webview_browser");
        // The WebView's user agent must end with the user's state, game key 40027 and the
        // configured orientation.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" State/" + SdkCore.getInstance().getUserInfo().getState()
                + " GameKey/40027 Orientation/" + center.getConfig().getOrientation()));
        assertNotNull(shadowOf(web).getJavascriptInterface("nativeCoupons"));
        // After loading, the page's first call into the web content is to couponRenderStatus.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.couponRenderStatus("));
        view(page, "nav_right").performClick();
        // nav_right asks the web page to refresh and starts an animation on the refresh icon.
        assertEquals("javascript:window.couponRenderRefresh();", shadowOf(web).getLastLoadedUrl());
        View refresh = view(page, "m4399_ope_id_img_right");
        assertNotNull(refresh.getAnimation());
        // onReFreshSuccess runs on a separate thread, as a JavaScript bridge call would. get()
        // waits for it and rethrows any failure, after which the animation must be cleared on the
        // main looper.
        FutureTask<Void> bridge = new FutureTask<>(((CouponListFragment.NativeCoupons) shadowOf(web)
                .getJavascriptInterface("nativeCoupons"))::onReFreshSuccess, null);
        new Thread(bridge).start();
        bridge.get();
        assertTrue(Host.idleUntil(() -> refresh.getAnimation() == null, 2000));
    }

    @Test
    public void customWebPageLoadsAndClosesOnSubmittedComplaint() throws Exception {
        Intent intent = new Intent(game, CustomWebActivity.class)
                .putExtra("custom.web.url", API + "web/complaint.html").putExtra("custom.web.title", "投诉");
        ActivityController<CustomWebActivity> controller = Robolectric.buildActivity(CustomWebActivity.class, intent).setup();
        pages.add(controller);
        CustomWebActivity page = controller.get();
        WebView web = view(page, "web_view");
        assertEquals(API + "web/complaint.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("投诉", ((TextView) view(page, "web_title")).getText().toString());
        assertFalse(page.isFinishing());
        ((ComplaintsJSHandler) shadowOf(web).getJavascriptInterface("CommitComplaintsSuccess")).success();
        assertTrue(Host.idleUntil(page::isFinishing, 2000));
    }

    @Test
    public void quitDialogAnswersConfirmAndCancel() throws Exception {
        // The first dialog is confirmed, recording true. The second first opens the circle page,
        // then is cancelled, recording false.
        center.shouldQuitGame(game, quits::add);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("alert_sure")).performClick();
        center.shouldQuitGame(game, quits::add);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(ResourceUtils.getId("circle_view")).performClick();
        // The circle page is started through the application context, so the intent is read from
        // the application's shadow, not the game's.
        Intent circle = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(API + "game/circle.html", circle.getStringExtra("custom.web.url"));
        dialog.findViewById(ResourceUtils.getId("alert_cancel")).performClick();
        assertEquals(2, quits.size());
        assertTrue(quits.get(0));
        assertFalse(quits.get(1));
    }

    @Test
    public void forumOpensTheGameBoxElseTheWebPage() throws Exception {
        center.showGameForum(game);
        // Without the box, the forum opens as a web page at the stub's circle URL.
        assertEquals(API + "game/circle.html", TestGame.started(game, CustomWebActivity.class, 10000).getStringExtra("custom.web.url"));

        installBox("com.m4399.gamecenter.action.CIRCLE_DETAIL");
        center.showGameCircleDetail(game, 7);
        Intent box = shadowOf(game).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter.action.CIRCLE_DETAIL", box.getAction());
        // The circle id arrives as the string "7" even though it was passed as an int, next to
        // game_id 5188, the uid and the access token.
        assertEquals("7", box.getStringExtra("circle_id"));
        assertEquals("100001", box.getStringExtra("uid"));
        assertEquals(5188, box.getIntExtra("game_id", 0));
        assertEquals(SdkCore.getInstance().getUserInfo().getAccessToken(), box.getStringExtra("access_token"));
    }

    @Test
    public void shareButtonAsksForCaptureConsentAndARefusalClosesThePage() throws Exception {
        ActivityController<UserCenterActivity> home = openHome();
        view(home.get(), "index_share").performClick();
        // The share button closes the home page immediately and requests capture consent through
        // AuthActivity.
        assertTrue(home.get().isFinishing());
        home.destroy();
        Intent auth = TestGame.started(home.get(), AuthActivity.class, 10000);
        assertTrue(auth.getBooleanExtra("screenshot_request", false));
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(page).getNextStartedActivityForResult();
        // AuthActivity asks for consent with request code 10086. A RESULT_CANCELED answer must
        // finish it.
        assertEquals(10086, consent.requestCode);
        shadowOf(page).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
    }

    /** The device's media store: answers with the newest picture, and refuses a limit in the sort order as Android 11 on does. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path of the newest picture. While it is null, queries return an empty cursor.
         */
        static String newest;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any sort order containing "limit" is rejected, so the code under test must not put a
            // limit into sortOrder.
            if (sortOrder != null && sortOrder.contains("limit")) throw new IllegalArgumentException("Invalid token limit");
            // Columns _data, datetaken and _id. datetaken is set to the current time so the row
            // counts as just taken.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "datetaken", "_id"});
            if (newest != null) cursor.addRow(new Object[]{newest, System.currentTimeMillis(), 1});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert answers with the given URI plus "/1", and stores nothing.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void systemScreenshotOffersToShareItToTheInstalledApps() throws Exception {
        // Registered under the "media" authority, so MediaStore image queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        android.util.DisplayMetrics screen = game.getResources().getDisplayMetrics();
        // A blank PNG exactly the size of the screen, written where the test then reports it as
        // the newest image.
        ImageIO.write(new BufferedImage(screen.widthPixels, screen.heightPixels, BufferedImage.TYPE_INT_RGB), "png", shot);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installs a share target package, which later shows up at position 1 of the share grid.
        shadowOf(game.getPackageManager()).installPackage(qq);
        MediaStoreProvider.newest = shot.getPath();
        // Notifying the external images URI lets the SDK notice the new screenshot and offer to
        // share it.
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals(shot.getPath(), ScreenshotSaver.getSavedPath());
        // Robolectric's ImageDecoder (SDK 35) cannot decode a file, so the preview is left out of the dialog.
        ScreenshotSaver.setSavedPath(null);
        // The alert's positive button opens ShareDialog, whose static showing flag the test waits
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> ShareDialog.showing, 2000));
        GridView targets = ShareDialog.instance.findViewById(ResourceUtils.getId("share_channel_gv"));
        // Two share targets: the game box at 0 and the installed package at 1.
        assertEquals(2, targets.getAdapter().getCount());
        assertEquals("QQ", ((TextView) targets.getAdapter().getView(1, null, targets)
                .findViewById(ResourceUtils.getId("share_txt"))).getText().toString());
        // With no picture kept, the share still opens, with nothing attached.
        targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1);
        // With the saved path cleared, the share intent carries no EXTRA_STREAM.
        assertNull(shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        ScreenshotSaver.setSavedPath(shot.getPath());
        // The user's token goes to the game box alone.
        installBox("com.m4399.gamecenter.action.ZONE_PUBLISH");
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        shadowOf(game.getPackageManager()).installPackage(box);
        // Once the box resolves ZONE_PUBLISH and is installed, position 0 starts an intent bound
        // to the box's package.
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        assertEquals("com.m4399.gamecenter", shadowOf(game).getNextStartedActivity().getPackage());
        // With the path restored, position 1 sends ACTION_SEND to the installed package with the
        // picture attached as EXTRA_STREAM.
        targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getComponent().getPackageName());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
