/*
 * Helpers for the account-center screens: opening a server-issued link, checking whether an intent
 * action can be handled, and fragment navigation. openLink shows a shared loading dialog and posts
 * the link type with the device and user state. On a 200 reply it picks between the returned url
 * and its backup by sending a HEAD request to the primary, then hands both to LinkCallback. The
 * single static loadingDialog is shared by showLoading and dismissLoading, so overlapping openLink
 * calls overwrite each other's dialog reference. replaceFragment and popFragment both work on the
 * back stack of the framelayout container, and popFragment finishes the activity when only one
 * fragment is left.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.HttpClient;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * AccountCenter 内部工具
 */
public class AccountCenterUtils {
    
	/**
	 * Shared by every caller; showLoading sets it, and dismissLoading clears it only when it finds
	 * the dialog showing.
	 */
	private static FtnnProgressDialog loadingDialog;

	/**
	 * A null or finishing activity makes this return early, leaving the dialog and the field
	 * untouched.
	 */
	private static void dismissLoading(Activity activity) {
		if (!isActivityValid(activity)) {
			Logger.log("activity is invalid:" + activity);
			return;
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private static boolean isActivityValid(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	/**
	 * Builds a new dialog on each call and overwrites the field without dismissing any dialog
	 * already held there.
	 */
	private static void showLoading(Activity activity) {
		if (!isActivityValid(activity)) {
			Logger.log("activity is invalid:" + activity);
			return;
		}

		loadingDialog = new FtnnProgressDialog(activity,
				ResourceUtils.getString("m4399_ope_loading_page"));
		loadingDialog.show();
	}

	public static void openLink(final Activity activity, String url,
			String type, final LinkCallback callback) {
		// Both the success and failure handlers dismiss this dialog before doing anything else.
		showLoading(activity);
		AsyncHttpClient client = new HttpClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("device", SdkCore.getInstance().getDevice());
		params.put("state", SdkCore.getInstance().getUser().getState());
		params.put("top_bar", 1);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dismissLoading(activity);
				ToastUtils.show(activity,
						ResourceUtils.getString("m4399_ope_error_known"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.info("rquest link success: %s", response);
				dismissLoading(activity);

				try {
					// Any code other than 200 shows the generic error toast. A missing result
					// object throws JSONException, which is only printed, so the callback is never
					// called in that case.
					if (response.optInt("code") == 200) {
						final String url = response.getJSONObject("result").optString("url");
						final String backup_url = response.getJSONObject("result").optString("url_backup");

						// With no backup, the callback gets the primary url and an empty string as
						// the backup.
						if (TextUtils.isEmpty(backup_url)) {
							// 没有备份地址，则跳转原始地址
							if (callback != null) callback.onLink(url, "");
						} else {
							// 测试原始地址连通性，连通则跳转原始地址，不通则跳转备份地址
							final FtnnProgressDialog dialog = FtnnProgressDialog.createAndShow(
									activity, ResourceUtils.getString("m4399_ope_loading_page"));
							// Any HEAD success keeps the primary as the first argument. Any
							// failure, including an error status, passes the backup as both
							// arguments, as in onLink(backup, backup).
							new AsyncHttpClient(false, 80, 443).head(url, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									if (dialog != null) dialog.dismiss();
									if (callback != null) callback.onLink(url, backup_url);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									if (dialog != null) dialog.dismiss();
									if (callback != null) callback.onLink(backup_url, backup_url);
								}
							});
						}
					} else {
						ToastUtils.show(activity,
								ResourceUtils.getString("m4399_ope_error_known"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    /*
     * 能否处理Intent
     */
    public static boolean canHandleIntent(String action) {
        // Uses the application context from the OperateCenter config, so the config must be set
        // first. The result is true when at least one activity resolves the bare action.
        Context context = OperateCenter.getInstance().getConfig().getAppContext();
        Intent intent = new Intent(action);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    public static void replaceFragment(FragmentActivity context, Fragment fragment) {
        if (ActivityUtils.isAlive(context)) {
            FragmentManager manager = context.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The activity's layout must contain a view with the id framelayout.
            transaction.replace(ResourceUtils.getId("framelayout"), fragment);
            // The back-stack entry is named after the fragment's class, so pushing the same class
            // twice gives two entries with the same name.
            transaction.addToBackStack(fragment.getClass().getName());
            // Allowing state loss keeps the commit from throwing if the activity has already saved
            // its state.
            transaction.commitAllowingStateLoss();
        }
    }

    public static void popFragment(FragmentActivity context) {
        FragmentManager manager = context.getSupportFragmentManager();
        // When the manager holds exactly one fragment, the activity is finished instead of popping
        // the back stack.
        if (manager.getFragments().size() == 1) {
            context.finish();
            return;
        }

        manager.popBackStack();
    }

    /**
     * Receives the url to open and a backup url. The backup is empty when the server sent none,
     * and both arguments are the backup when the primary failed its HEAD request.
     */
    public interface LinkCallback {
    	public void onLink(String url, String backup);
    }
    
}
