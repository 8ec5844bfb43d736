/*
 * Connects QuickSDK's adapter interface to the channel SDK's OperateCenter for startup and exit.
 * init reads the screen orientation and app key from AppConfig, builds and installs an
 * OperateCenterConfig, then starts OperateCenter.init with one global listener. That listener
 * reports init to QuickSDK, clears UserAdapter's session on account logout, and on an account
 * switch copies real-name data into ExtendAdapter and into the fresh user record built by
 * UserAdapter. exit asks the channel whether the game may quit, and acts only on a yes. Thrown
 * exceptions are logged and reported through ExCollector, and init also forwards them to the init
 * notifier.
 */
package com.quicksdk.apiadapter.sj4399;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

public class SdkAdapter implements ISdkAdapter {

	private final String channelTag = "channel.4399";
	
	private OperateCenter operateCenter = null;

	public SdkAdapter() {
		operateCenter = OperateCenter.getInstance();
	}

	/**
	 * Returns the shared instance, created when AdapterHolder is first loaded, so creation waits
	 * for the first call and the JVM runs it once.
	 */
	public static SdkAdapter getInstance() {
		return AdapterHolder.instance;
	}

	private static class AdapterHolder {
		private static SdkAdapter instance = new SdkAdapter();
	}

	@Override
	public void init(final Activity activity) {

		try {
			Log.d(channelTag, "init");
			activity.getApplicationContext();
			final int orient_pro = 1;
			final int orient_land = 6;
			int orient_sensor_pro = 7;

			// 未匹配到配置时使用横屏(0)
			int currentOrientation = 0;
			// If this config value comes back null, equalsIgnoreCase throws, and the catch below
			// reports an init failure. Example: "sensorPortrait" gives 7, while an unmatched value
			// such as "landscape" keeps 0.
			String orientation = AppConfig.getInstance().getConfigValue(
					"screenOrientation");
			if (orientation.equalsIgnoreCase("portrait")) {
				currentOrientation = orient_pro;
			} else if (orientation.equalsIgnoreCase("sensorLandscape")) {
				currentOrientation = orient_land;
			} else if (orientation.equalsIgnoreCase("sensorPortrait")) {
				currentOrientation = orient_sensor_pro;
			}

			OperateCenterConfig config = new OperateCenterConfig.Builder(
					activity)
					.setOrientation(currentOrientation)
					.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
					.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
					.setSupportExcess(false)
					.setGameKey(AppConfig.getInstance().getConfigValue("channel_app_key")).build();

			// The config is installed before init is called, so the orientation, logo style and
			// game key are in place when init starts.
			operateCenter.setConfig(config);	
			
			operateCenter.init(activity, new OperateCenter.OnInitGloabListener() {

				@Override
				public void onInitFinished(boolean result, User extra) {
					Log.d(channelTag, "init success");
					if (QuickSDK.getInstance().getInitNotifier() != null) {
						QuickSDK.getInstance().getInitNotifier().onSuccess();
					}
				}

				/**
				 * 处理注销成功
				 */
				public void onUserAccountLogout(boolean result) {
					Log.d(channelTag, "logout success");
					// Clearing UserAdapter first means getUserInfo returns null, and the next
					// setGameRoleInfo sends a server again, before the game hears of the logout.
					UserAdapter.getInstance().logoutSuccess();

					if (QuickSDK.getInstance().getLogoutNotifier() != null) {
						QuickSDK.getInstance().getLogoutNotifier().onSuccess();
					}
				}

				public void onSwitchUserAccountFinished(boolean result, User user) {
					// A switch counts only if both uid and state are non-empty; state is later
					// stored as the token.
					if (!TextUtils.isEmpty(user.getUid())
							&& !TextUtils.isEmpty(user.getState())) {
						boolean isIdCheckedReal = user.isIdCheckedReal();// true-已实名/false-未实名
						int idCardState = user.getIdCardState();// 实名状态类型
						Log.d(channelTag, "onSwitchUserAccountFinished idCheckedReal=======" + isIdCheckedReal);
						Log.d(channelTag, "onSwitchUserAccountFinished idCardState=======" + idCardState);
						ExtendAdapter.getInstance().setIdCheckedReal(
								isIdCheckedReal);
						ExtendAdapter.getInstance().setIdCardState(idCardState);
						// This must run before the getUserInfo calls below, because it replaces
						// the user record with a new one; the real-name and age values go into
						// that new record.
						UserAdapter.getInstance().switchAccountSuccessed(
								activity, user.getUid(), user.getName(),
								user.getState());
						/** 0或4表示用户未进行实名验证 **/
						if (idCardState == 0 || idCardState == 4) {
							UserAdapter.getInstance().getUserInfo(activity)
									.setRealName("0");
							UserAdapter.getInstance().getUserInfo(activity)
									.setAge("0");
						}
						/** 3表示用户成年 **/
						else if (idCardState == 3) {
							UserAdapter.getInstance().getUserInfo(activity)
									.setRealName("1");
							UserAdapter.getInstance().getUserInfo(activity)
									.setAge("18");
						}
						/** 其他已实名状态按未成年处理 **/
						else {
							UserAdapter.getInstance().getUserInfo(activity)
									.setRealName("1");
							UserAdapter.getInstance().getUserInfo(activity)
									.setAge("0");
						}
					} else {
						String message = "切换账号失败";
						UserAdapter.getInstance().switchAccountFailed(message);
					}

				}
			});
		} catch (Exception e) {
			Log.e(channelTag, "init Exception");
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.INIT);
			if (QuickSDK.getInstance().getInitNotifier() != null) {
				QuickSDK.getInstance().getInitNotifier()
						.onFailed(e.getMessage(), "");
			}
		}
	}


	@Override
	public void checkUpdate(Activity activity) {
		Log.d(channelTag, "checkUpdate");
	}

	@Override
	public void exit(final Activity activity) {
		try {
			Log.d(channelTag, "exit");
			// The answer arrives through the callback, not as a return value; if isQuit is false,
			// nothing is notified and the activity stays open.
			operateCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {

				/**
				 * @param isQuit
				 *            true 为符合退出条件，游戏可以退出
				 */
				@Override
				public void onQuitGame(boolean isQuit) {
					if (isQuit) {
						Log.d(channelTag, "exit success");
						if (QuickSDK.getInstance().getExitNotifier() != null) {
							QuickSDK.getInstance().getExitNotifier()
									.onSuccess();
						}
						if (activity != null) {
							// Any exception from finish is swallowed, so the exit notification
							// already sent still stands.
							try {
								activity.finish();
							} catch (Exception e) {
							}
						}
					}
				}
			});

		} catch (Exception e) {
			Log.e(channelTag, "exit Exception");
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.EXIT);
		}
	}

	@Override
	public boolean isShowExitDialog() {
		return true;
	}


	@Override
	public String getSdkSubVersion() {
		return "52";
	}

	@Override
	public String getChannelSdkVersion() {
		return "2.34.0.12";
	}

}
