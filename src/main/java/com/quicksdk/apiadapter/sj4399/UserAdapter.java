/*
 * Keeps the current channel user session and passes channel login results on to QuickSDK. login
 * builds one listener on first use. On success it stores real-name flags in ExtendAdapter, creates
 * a fresh UserInfo through loginSuccess, and then sets real name and age from idCardState.
 * loginSuccess hands that record to Connect with the login notifier. switchAccountSuccessed does
 * the same for account switches with the switch notifier. logoutSuccess, called from SdkAdapter's
 * logout callback, drops the record. serverSet makes setGameRoleInfo send the server ID to the
 * channel only once until login, switch or logout resets it.
 */
package com.quicksdk.apiadapter.sj4399;

import android.app.Activity;
import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.net.Connect;

public class UserAdapter implements IUserAdapter {

	private final String channelTag = "channel.4399";

	/**
	 * Null until a login or switch succeeds, replaced on each of them, and set back to null by
	 * logoutSuccess.
	 */
	private UserInfo userInfo = null;

	private OperateCenter operateCenter = null;

	/**
	 * Created on the first login call and reused afterward, so the activity it captures is the one
	 * passed to that first call.
	 */
	private OperateCenter.OnLoginFinishedListener loginListener = null;

	public UserAdapter() {
		operateCenter = OperateCenter.getInstance();
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.instance;
	}

	private static class AdapterHolder {
		private static UserAdapter instance = new UserAdapter();
	}

	/**
	 * 返回当前登录的用户信息，未登录时为null
	 */
	@Override
	public UserInfo getUserInfo(Activity activity) {

		Log.d(channelTag, "getUserInfo");

		return userInfo;
	}

	@Override
	public void login(final Activity activity) {

		try {
			Log.d(channelTag, "login");
			if (loginListener == null) {

				loginListener = new OperateCenter.OnLoginFinishedListener() {

					@Override
					public void onLoginFinished(boolean result, int code,
							User user) {
						if (result) {

							boolean isIdCheckedReal = user.isIdCheckedReal();// true-已实名/false-未实名
							int idCardState = user.getIdCardState();// 实名状态类型
							Log.d(channelTag, "login idCheckedReal=======" + isIdCheckedReal);
							Log.d(channelTag, "login idCardState=======" + idCardState);
							ExtendAdapter.getInstance().setIdCheckedReal(
									isIdCheckedReal);
							ExtendAdapter.getInstance().setIdCardState(
									idCardState);
							// Called before the getUserInfo lines below because it creates the
							// UserInfo those lines modify.
							loginSuccess(activity, user.getUid(),
									user.getName(), user.getState());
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
							// Example: a failed login with code 16 reports "登录失败,code:16".
							String message = "登录失败,code:" + code;
							loginFailed(message);
						}
					}
				};
			}
			operateCenter.login(activity, loginListener);

		} catch (Exception e) {
			Log.e(channelTag, "login Exception");
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.LOGIN);

			// getMessage may be null here; loginFailed turns a null message into an empty string
			// before notifying.
			loginFailed(e.getMessage());
		}
	}

	/**
	 * Notifies only when a login notifier is registered; a null message is passed on as "".
	 */
	public void loginFailed(String message) {
		Log.e(channelTag, "login failed content：" + message);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance()
					.getLoginNotifier()
					.onFailed((message == null ? "" : message), "");
		}
	}

	public void loginSuccess(Activity activity, String uid, String username,
			String token) {
		Log.d(channelTag, "login success");

		userInfo = new UserInfo();

		userInfo.setUID(uid);
		userInfo.setUserName(username);
		userInfo.setToken(token);

		/** 重置下次是否需要设置区服 **/
		serverSet = false;

		// The channel's state value travels as the token, and Connect reports the outcome to
		// QuickSDK's login notifier.
		Connect.getInstance().login(activity, userInfo,
				QuickSDK.getInstance().getLoginNotifier());
	}

	@Override
	public void logout(Activity activity) {
		try {
			Log.d(channelTag, "logout");
			// The result is not returned here; it comes back through SdkAdapter's
			// onUserAccountLogout, which calls logoutSuccess.
			operateCenter.logout();
		} catch (Exception e) {
			Log.e(channelTag, "logout Exception");
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.LOGOUT);
		}
	}

	public void logoutSuccess() {
		userInfo = null;
		serverSet = false;
	}

	/** 标记渠道是否设置了区服信息，目前用来处理4399上报区服的特殊逻辑 **/
	public boolean serverSet = false;

	/***
	 * 
	 * 4399的setServer为设置游戏当前的区服
	 */
	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo,
			boolean isCreate) {
		Log.d(channelTag, "setGameRoleInfo");
		// Example: the first call with server "s1" sets it, and a later call with "s2" is ignored
		// until serverSet is reset. A null gameRoleInfo leaves the flag unchanged, and isCreate is
		// not consulted.
		if (gameRoleInfo != null && !serverSet) {
			Log.d(channelTag, "setGameRoleInfo if");
			operateCenter.setServer(gameRoleInfo.getServerID());
			serverSet = true;
		}
	}

	public void switchAccountFailed(String message) {
		Log.e(channelTag, "switchAccount failed content：" + message);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance()
					.getSwitchAccountNotifier()
					.onFailed((message == null ? "" : message), "");
		}
	}

	public void switchAccountSuccessed(Activity activity, String uid,
			String username, String token) {
		Log.d(channelTag, "switchAccount successed");
		userInfo = new UserInfo();

		userInfo.setUID(uid);
		userInfo.setUserName(username);
		userInfo.setToken(token);
		/** 重置下次是否需要设置区服 **/
		serverSet = false;

		// Same flow as loginSuccess, but the outcome goes to the switch-account notifier.
		Connect.getInstance().login(activity, userInfo,
				QuickSDK.getInstance().getSwitchAccountNotifier());
	}
}
