/*
 * Process-wide singleton holding the SDK's runtime state and the controllers other parts fetch
 * from it. init records the activity, sets up ResourceUtils, PageManager, logging, device and user
 * info, then requests game info from the server; a good answer is cached under "game_info", and
 * any failure falls back to that cache. Key-value data lives in one preference file opened lazily
 * from the app context; values written before any context exists wait in memory and are flushed
 * when the file is first opened. Several getters are plain aliases of one another.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.control.anti.AntiController;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.coupon.DelayCouponManager;
import cn.m4399.operate.ui.widget.ball.BallController;
import cn.m4399.common.permission.PermissionManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.control.accountcenter.LoginController;
import cn.m4399.operate.control.accountcenter.PushClient;
import cn.m4399.operate.control.accountcenter.VipHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The sdk's runtime state: current activity, app context, game/device/user info, the key-value
 * store (one preference file) and the flags other parts share.
 */
public class SdkCore {
    private static final SdkCore instance = new SdkCore();

    private Context appContext;
    private Activity activity;
    private PrefsHelper prefs;
    /**
     * Writes made while no preference file can be opened; emptied when prefs() first succeeds.
     */
    private final Map<String, String> pending = new HashMap<String, String>();
    private GameInfo gameInfo;
    private DeviceInfo deviceInfo;
    private UserInfo userInfo;
    private DataCollector dataCollector;
    private String phoneLoginUrl;
    private String phoneLoginBackupUrl;
    private boolean vipFlag;
    private final VipHandler vipHandler = new VipHandler();
    private final LoginController loginController = new LoginController();
    private final PushClient pushClient = new PushClient();
    private boolean needRefresh;
    private boolean showUnderAgeTip = true;
    private boolean authDialogShowing;
    private boolean updateCheckSkipped;
    private OperateCenter.NameAuthSuccessListener nameAuthSuccessListener;
    private AntiController antiController;
    private DelayCouponManager couponManager;
    private BallController ballController;
    private PageManager pageManager;
    private final PermissionManager permissionManager = new PermissionManager();

    public static SdkCore getInstance() {
        return instance;
    }

    /** Loads device, user and game info; the callback runs on the caller's looper. */
    public void init(Activity activity, final TaskResultCallback callback) {
        // Must come first so appContext is set before ResourceUtils.init, which throws on a null
        // context; a null activity works only if an app context was recorded earlier.
        setCurrentActivity(activity);
        ResourceUtils.init(appContext);
        // Created once; later init calls keep the first PageManager even if the context has
        // changed.
        if (pageManager == null) {
            pageManager = new PageManager(appContext);
        }
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        Logger.init("m4399SDK", config != null && config.isDebugEnabled());
        deviceInfo = new DeviceInfo();
        deviceInfo.refresh();
        userInfo = UserInfo.load();

        RequestParams params = new RequestParams();
        // Without a config the game key is sent as an empty string.
        params.put("gamekey", config == null ? "" : config.getGameKey());
        params.put("device", getDevice());
        new HttpClient().post(ApiEndpoints.GAME_INFO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response == null ? null : response.optJSONObject("result");
                // Success needs both code 200 and a "result" object; any other answer goes to the
                // cache fallback with the server's message as the reason.
                if (response != null && response.optInt("code") == 200 && result != null) {
                    // The raw result JSON is stored before parsing, so loadCachedGameInfo can
                    // rebuild the same GameInfo offline.
                    storeString("game_info", result.toString());
                    gameInfo = new GameInfo(result);
                    callback.onResult(new ApiResult(200, true, response.optString("message")));
                } else {
                    loadCachedGameInfo(callback, response == null ? "" : response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadCachedGameInfo(callback, String.valueOf(throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadCachedGameInfo(callback, String.valueOf(throwable));
            }
        });
    }

    /**
     * Rebuilds gameInfo from the stored "game_info" JSON and still reports code 200 and true,
     * carrying the failure reason as the message. With nothing stored the null string makes the
     * JSONObject constructor throw, and the callback gets -1 and false instead.
     */
    private void loadCachedGameInfo(TaskResultCallback callback, String reason) {
        Logger.warn("Load game info failed: %s", reason);
        try {
            gameInfo = new GameInfo(new JSONObject(getStoredString("game_info", null)));
            callback.onResult(new ApiResult(200, true, reason));
        } catch (JSONException | NullPointerException e) {
            callback.onResult(new ApiResult(-1, false, reason));
        }
    }

    /**
     * A non-Activity context only updates the app context. Because the comparison is by identity,
     * a different application context drops prefs, so the next prefs() reopens the file from the
     * new context.
     */
    public void setCurrentActivity(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (context != null && context.getApplicationContext() != appContext) {
            appContext = context.getApplicationContext();
            prefs = null;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getContext() {
        return appContext;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public GameInfo getGameConfig() {
        return gameInfo;
    }

    public GameInfo getConfig() {
        return gameInfo;
    }

    public GameInfo getProductInfo() {
        return gameInfo;
    }

    public DataCollector getDataCollector() {
        // Built lazily with whatever appContext holds at the first call.
        if (dataCollector == null) {
            dataCollector = new DataCollector(appContext);
        }
        return dataCollector;
    }

    public EventLogger getTracker() {
        return EventLogger.getInstance();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The device description sent as the "device" parameter. */
    public String getDevice() {
        return deviceInfo == null ? "" : deviceInfo.serialize();
    }

    /**
     * Adds the uid to the device JSON; when the description is not JSON, for example "" with no
     * DeviceInfo, the JSONException path returns the description unchanged.
     */
    public String getDevice(String uid) {
        try {
            return new JSONObject(getDevice()).put("uid", uid).toString();
        } catch (JSONException e) {
            return getDevice();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getUser() {
        return userInfo;
    }

    public UserInfo getCurrentUser() {
        return userInfo;
    }

    public UserInfo getSession() {
        return userInfo;
    }

    public UserInfo getAccount() {
        return userInfo;
    }

    public UserInfo getAccountInfo() {
        return userInfo;
    }

    public String getVersion() {
        return OperateCenter.getVersion();
    }

    public String getSdkVersion() {
        return getVersion();
    }

    public String getGameBoxUrl() {
        return ApiEndpoints.GAME_BOX_URL;
    }

    /**
     * Opens the preference file from appContext, or from the config's context when that is null,
     * and returns null when neither exists. On first opening it copies every pending entry into
     * the file and then empties pending, so early writes are not lost.
     */
    private PrefsHelper prefs() {
        if (prefs == null) {
            Context context = appContext;
            if (context == null && OperateCenter.getInstance().getConfig() != null) {
                context = OperateCenter.getInstance().getConfig().getAppContext();
            }
            if (context == null) {
                return null;
            }
            prefs = new PrefsHelper(context, "m4399_ope_sdk", "core");
            for (Map.Entry<String, String> e : pending.entrySet()) {
                prefs.putString(e.getKey(), e.getValue());
            }
            pending.clear();
        }
        return prefs;
    }

    public String getStoredString(String key, String def) {
        PrefsHelper p = prefs();
        // Without a file, pending is consulted; containsKey lets a stored null come back as null
        // rather than def.
        return p != null ? p.getString(key, def) : pending.containsKey(key) ? pending.get(key) : def;
    }

    public String getString(String key, String def) {
        return getStoredString(key, def);
    }

    public String read(String key, String def) {
        return getStoredString(key, def);
    }

    public String getPreference(String key, String def) {
        return getStoredString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        // Booleans are stored as text and only "true" in any case parses as true, so a stored "1"
        // reads as false; an absent key gives def through its string form.
        return Boolean.parseBoolean(getStoredString(key, String.valueOf(def)));
    }

    /** Before any context is known (e.g. OperateCenterConfig.Builder) values wait in memory. */
    public void storeString(String key, String value) {
        PrefsHelper p = prefs();
        if (p != null) {
            p.putString(key, value);
        } else {
            pending.put(key, value);
        }
    }

    public void putString(String key, String value) {
        storeString(key, value);
    }

    public void putPreference(String key, String value) {
        storeString(key, value);
    }

    public void save(String key, String value) {
        storeString(key, value);
    }

    public void save(String key, boolean value) {
        storeString(key, String.valueOf(value));
    }

    public void saveConfig(String key, String value) {
        storeString(key, value);
    }

    public void write(String key, String value) {
        storeString(key, value);
    }

    public void remove(String key) {
        PrefsHelper p = prefs();
        if (p != null) {
            p.remove(key);
        }
        // Cleared from pending too, so a removed key cannot reappear when pending is flushed.
        pending.remove(key);
    }

    public void setPhoneLoginUrl(String url) {
        phoneLoginUrl = url;
    }


    public void setPhoneLoginBackupUrl(String url) {
        phoneLoginBackupUrl = url;
    }


    public boolean isVerified() {
        // False when no user is loaded.
        return userInfo != null && userInfo.isIdCheckedReal();
    }

    public void setActivated(boolean activated) {
        userInfo.setActivated(activated);
    }

    public void setVipFlag(boolean vip) {
        vipFlag = vip;
    }

    public VipHandler getVipHandler() {
        return vipHandler;
    }

    public LoginController getUserCenter() {
        return loginController;
    }

    public LoginController getLoginController() {
        return loginController;
    }

    public PushClient getPushClient() {
        return pushClient;
    }


    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }


    public boolean isUnderAgeTipEnabled() {
        return showUnderAgeTip;
    }

    public boolean shouldShowUnderAgeTip() {
        return showUnderAgeTip;
    }

    public void setShowUnderAgeTip(boolean show) {
        showUnderAgeTip = show;
    }

    public void setAuthDialogShowing(boolean showing) {
        authDialogShowing = showing;
    }


    public void skipUpdateCheck() {
        updateCheckSkipped = true;
    }

    public boolean isUpdateCheckSkipped() {
        return updateCheckSkipped;
    }


    public void setNameAuthSuccessListener(OperateCenter.NameAuthSuccessListener listener) {
        nameAuthSuccessListener = listener;
    }

    public AntiController getAntiController() {
        if (antiController == null) {
            // Created on first request and kept for the process's lifetime.
            antiController = AntiController.create();
        }
        return antiController;
    }

    public GameInfo getServiceInfo() {
        return getGameInfo();
    }

    public BallController getBallController() {
        if (ballController == null) {
            // Bound to the activity current at the first call; later activity changes do not
            // rebuild it.
            ballController = new BallController(activity);
        }
        return ballController;
    }

    public BallController getFloatingBall() {
        return getBallController();
    }

    public DelayCouponManager getCouponManager() {
        if (couponManager == null) {
            couponManager = new DelayCouponManager();
        }
        return couponManager;
    }

    public PageManager getPageManager() {
        // Null until init has run.
        return pageManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }
}
