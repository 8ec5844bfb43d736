/*
 * Resolves what to launch from builder parameters and then runs it right away. LaunchBuilder fills
 * one LaunchParams object, and build() creates a LaunchHelper over it and calls dispatchLaunch at
 * once. dispatchLaunch tries three outcomes in order. First, if the resolved packageName can be
 * handled, it starts an Intent carrying game and user extras; if that start throws, the failure is
 * reported and the web page is used instead. Second, it opens webUrl in a CustomWebFragment.
 * Third, it shows a download dialog or a toast. The web path and the for-result path cast the
 * context to FragmentActivity.
 */
package cn.m4399.operate.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.control.accountcenter.Callback;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.ResultNotifier;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.ui.widget.PictureDialogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过主题或web页面启动相关业务
 */
public class LaunchHelper {
    /**
     * The same object the builder filled; dispatchLaunch and the dialog callback write
     * packageName, title and webUrl back into it.
     */
    protected LaunchParams params;

    public LaunchHelper(LaunchParams buildParams) {
        params = buildParams;
    }

    // 启动盒子的主题，若盒子未安装，则打开网页
    private void launchGameBox() {
        try {
            if (params.startForResult) {
                // The request code is fixed at 6666. The cast in getHostActivity throws inside
                // this try when the context is not a FragmentActivity, so that case also ends in
                // the catch below.
                getHostActivity().startActivityForResult(buildIntent(), 6666);
            } else {
                params.context.startActivity(buildIntent());
            }
        } catch (Exception e) {
            // 统计启动盒子失败的情况
            JSONObject json = new JSONObject();
            try {
                // The Intent is built again only to read its extras for the report, with
                // access_token removed before the extras are turned into text.
                Bundle extras = buildIntent().getExtras();
                if (extras != null) {
                    extras.remove("access_token");
                    json.put("params", extras.toString());
                }
                json.put("package", params.packageName);
                json.put("reason", e.toString());
                // Records which screen started the launch, using the simple class name of the
                // launching context.
                json.put("entry", params.context.getClass().getSimpleName());
                EventLogger.report("operate.gamebox.launch_app", json);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            // The web fallback runs only when a webUrl was supplied; otherwise a failed start ends
            // after the report.
            if (!TextUtils.isEmpty(params.webUrl)) {
                showWebFragment();
            }
        }
    }

    // 展示 WebFragment
    private void showWebFragment() {
        // If CustomWebFragment.isOpened() is true, nothing happens at all, not even the empty-URL
        // toast.
        if (!CustomWebFragment.isOpened()) {
            // The builder only requires an Activity, so a plain Activity passes build() but fails
            // here once the web path is reached.
            if (!(params.context instanceof FragmentActivity)) {
                throw new IllegalArgumentException("only a FragmentActivity can use "
                        + "getSupportFragmentManager() method");
            }
            if (!TextUtils.isEmpty(params.webUrl) &&
                    (params.webUrl.startsWith("http:") || params.webUrl.startsWith("https:"))) {
                CustomWebFragment customWebFragment = new CustomWebFragment();
                customWebFragment.setTitle(params.title);
                customWebFragment.setUrl(params.webUrl);
                // The container id is looked up by resource name, so the host layout must define a
                // view with id "framelayout".
                customWebFragment.setContainerId(ResourceUtils.id("framelayout"));

                customWebFragment.setNoHistory();

                // Swaps the web fragment into that container on the host activity; the close
                // listener and the complaints callback below pop it again.
                AccountCenterUtils.replaceFragment(getHostActivity(), customWebFragment);

                // set close listener, recover the last fragment.
                customWebFragment.setWebClientListener(new WebFragmentCloseListener() {

                    @Override
                    public void onClose(CustomWebFragment fragment) {
                        super.onClose(fragment);

                        AccountCenterUtils.popFragment(getHostActivity());
                    }
                });

                // register a call back for submission complaints completed, then close the
                // fragment.
                ComplaintsJSHandler complaintsJSHandler = new ComplaintsJSHandler();
                // Page script reaches the handler under the name "CommitComplaintsSuccess"; its
                // onDone callback pops the web fragment.
                customWebFragment.addJavascriptInterface(complaintsJSHandler, "CommitComplaintsSuccess");
                complaintsJSHandler.setListener(new Callback() {
                    @Override public void onDone() {
                        AccountCenterUtils.popFragment(getHostActivity());
                    }
                });
            } else {
                ToastUtils.show(params.context, ResourceUtils.string("m4399_ope_null_url"));
            }
        }
    }

    // 解析 actionUrl，得到 packageName
    private String parseAction(String action) {
        return Uri.parse(action).getQueryParameter("action");
    }

    private FragmentActivity getHostActivity() {
        // Unchecked cast; it throws ClassCastException for any context that is not a
        // FragmentActivity.
        return (FragmentActivity) params.context;
    }

    private void dispatchLaunch() {
        if (!TextUtils.isEmpty(params.actionUrl)) {
            // A non-empty actionUrl always overrides a packageName set through setPackageName,
            // even when the parsed value is null.
            params.packageName = parseAction(params.actionUrl);
        }

        // 若盒子已安装，直接启动主题
        if (!TextUtils.isEmpty(params.packageName) && AccountCenterUtils.canHandleIntent(
                params.packageName)) {
            Logger.log("mBuildParams.boxAction:" + params.packageName);
            launchGameBox();
        } else if (!TextUtils.isEmpty(params.webUrl)) {
            showWebFragment();
        } else {
            // 若盒子未安装，提示安装游戏盒子
            if (params.dialogRes > 0) {
                PictureDialogs.showDownloadDialog(params.context, params.dialogRes,
                        params.dialogMessage, new PictureDialogs.ChoiceListener() {

                            @Override public void onChoose(boolean choice) {
                                // Choosing no does nothing. Choosing yes replaces title and webUrl
                                // in the shared params with the game store page and opens it.
                                if (choice) {
                                    // 直接展示 WebFragment 并加载游戏盒子下载页面
                                    params.title = ResourceUtils.string("m4399_ope_game_store");
                                    params.webUrl = SdkCore.getInstance().getGameBoxUrl();
                                    showWebFragment();
                                }
                            }
                        });
            } else {
                ToastUtils.show(params.context, ResourceUtils.string("m4399_ope_install_gamebox_worn"));
            }
        }

        // Runs after whichever branch above ran, without checking whether that branch succeeded;
        // the default of -1 skips it.
        if (params.requestCode > -1) {
            ResultNotifier.reportEvent(params.requestCode);
        }
    }

    // 构造启动游戏盒子的 Intent，附带游戏和用户信息
    private Intent buildIntent() {
        // The string is passed as the Intent action, so the system resolves the target activity
        // from that action rather than from a component name.
        Intent intent = new Intent(params.packageName);
        SdkCore sdkCore = SdkCore.getInstance();

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Forum and game ids are sent as ints through StringUtils.toInt, with 0 as the fallback
        // argument.
        intent.putExtra("forums_id", StringUtils.toInt(sdkCore.getGameInfo().getForumsId(), 0));
        intent.putExtra("game_id", StringUtils.toInt(sdkCore.getGameInfo().getGameId(), 0));
        intent.putExtra("client_id", sdkCore.getGameInfo().getClientId());
        intent.putExtra("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        // A circleId set on the builder, even an empty string, takes precedence over the game
        // info's value; only null falls back.
        intent.putExtra("circle_id", params.circleId != null ? params.circleId : sdkCore.getGameInfo().getCircleId());
        intent.putExtra("uid", sdkCore.getUser().getUid());
        intent.putExtra("access_token", sdkCore.getUser().getAccessToken());
        intent.putExtra("device_id", SdkCore.getInstance().getDeviceInfo().getDeviceId());

        Bundle logExtras = intent.getExtras();
        // The token is removed from the extras that get logged, which keeps it out of the log
        // line.
        logExtras.remove("access_token");
        Logger.logFormat("%s, %s", sdkCore.getGameInfo(), logExtras);

        return intent;
    }

    /**
     * 启动入口的构造。
     */
    public static class LaunchBuilder {
        /**
         * Static, so every builder instance shares it: each new builder replaces it, and the
         * setters of an older builder write into the newest params.
         */
        public static LaunchParams params;

        // 只能由 Activity 构造
        public LaunchBuilder(Context context) {
            // Only Activity is checked here; the web and for-result paths later need a
            // FragmentActivity.
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException(
                        "only a activity can create builder:" + context);
            }

            // Starts from the LaunchParams defaults, so any value not set on this builder keeps
            // its default.
            params = new LaunchParams();
            params.context = context;
        }

        public LaunchBuilder setDialogRes(int res) {
            params.dialogRes = res;
            return this;
        }

        public LaunchBuilder setRequestCode(int requestCode) {
            params.requestCode = requestCode;
            return this;
        }

        public LaunchBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public LaunchBuilder setWebUrl(String webUrl) {
            params.webUrl = webUrl;
            return this;
        }

        public LaunchBuilder setCircleId(String circleId) {
            params.circleId = circleId;
            return this;
        }

        public LaunchBuilder setActionUrl(String actionUrl) {
            params.actionUrl = actionUrl;
            return this;
        }

        public LaunchBuilder setPackageName(String packageName) {
            params.packageName = packageName;
            return this;
        }

        public LaunchBuilder setDialogMessage(String dialogMessage) {
            params.dialogMessage = dialogMessage;
            return this;
        }

        public LaunchBuilder setStartForResult(boolean startForResult) {
            params.startForResult = startForResult;
            return this;
        }

        /**
         * Building also launches: dispatchLaunch has already run by the time the helper is
         * returned.
         */
        public LaunchHelper build() {
            LaunchHelper launchHelper = new LaunchHelper(params);
            launchHelper.dispatchLaunch();
            return launchHelper;
        }
    }

    private static class LaunchParams {
        private Context context;
        // If less than 0, just ignore it.
        public int requestCode = -1;
        // URL whose "action" query parameter gives packageName
        public String actionUrl = "";
        /**
         * Empty by default. It is needed both for the direct web path and for the fallback after a
         * failed app start.
         */
        public String webUrl = "";
        public String title = "";
        /**
         * Any value of 0 or less suppresses the download dialog in favour of a toast.
         */
        public int dialogRes = -1;
        public String dialogMessage = "";
        /**
         * Stays empty unless set directly or parsed from actionUrl; an empty or null value skips
         * the app start.
         */
        public String packageName = "";
        /**
         * Null by default, meaning the game info's circle id is sent.
         */
        public String circleId;
        /**
         * When true, the app is started through startActivityForResult on the host
         * FragmentActivity.
         */
        private boolean startForResult = false;
    }
}
