/*
 * Starts the SDK's screens through static helpers. Each method builds an Intent for CommonActivity
 * or CaptchaActivity and puts a Bundle on it. The Bundle's integer "fragment_type" selects the
 * screen, and, depending on the screen, an "is_ban_close" flag or a URL configures it. The extras
 * are the only data the intent carries, so the key strings and type numbers here are the whole
 * contract with the started activity. Only the two methods that take an Activity check
 * ActivityUtils.isAvailable first; when that check fails they do nothing.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.control.foreign.ForeignFragment;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ui.activity.CaptchaActivity;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;

public class ActivityLauncher {
    public static void openAccountCenter(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        Bundle bundle = new Bundle();
        // Type 2 with is_ban_close true; openHome differs only in using type 0.
        bundle.putInt("fragment_type", 2);
        bundle.putBoolean("is_ban_close", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openHome(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 0);
        bundle.putBoolean("is_ban_close", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 解绑手机界面
     *
     * @param context 上下文
     */
    public static void openUnbindPage(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, CommonActivity.class);
        bundle.putInt("fragment_type", 4);
        // Unlike the account center and home screens, this screen is started with is_ban_close
        // false.
        bundle.putBoolean("is_ban_close", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动captcha界面
     *
     * @param context     上下文
     * @param pageType    验证页面的类型
     * @param resultParam 验证页面参数
     */
    public static void openCaptchaPage(Context context, int pageType, String resultParam) {
        // 类型为0时根据地址选择验证页面类型
        int frgPageType = pageType;
        // Type 0 leaves the choice to the URL, so resultParam must be non-null here. For example,
        // pageType 0 with a URL containing "click-get.html" becomes type 3, and any other URL
        // becomes type 2. A non-zero pageType such as 5 passes through unchanged.
        if (pageType == 0) {
            if (resultParam.contains("click-get.html")) {
                frgPageType = 3;
            } else {
                frgPageType = 2;
            }
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, CaptchaActivity.class);
        bundle.putInt("fragment_type", frgPageType);
        bundle.putString("fragment_url", resultParam);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开外部页面
     *
     * @param context 上下文
     * @param url     页面地址
     */
    public static void openForeignPage(Context context, String url) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, CommonActivity.class);
        bundle.putInt("fragment_type", 7);
        // The URL key is ForeignFragment's own constant, so this stays in step with that fragment;
        // no is_ban_close flag is set for this screen.
        bundle.putString(ForeignFragment.ARGS_URL, url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开账号界面
     *
     * @param activity 上下文Activity
     */
    public static void openAccountPage(Activity activity) {
        // When isAvailable rejects the activity, nothing is started and the caller is not told.
        if (ActivityUtils.isAvailable(activity)) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity, CommonActivity.class);
            bundle.putInt("fragment_type", 8);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开代金卷列表界面
     *
     * @param activity 上下文Activity
     */
    public static void openCouponList(Activity activity, String url) {
        if (ActivityUtils.isAvailable(activity)) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity, CommonActivity.class);
            bundle.putInt("fragment_type", 9);
            // As with the foreign page, the URL goes under the receiving fragment's own key
            // constant.
            bundle.putString(CouponListFragment.URL_ARG, url);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
