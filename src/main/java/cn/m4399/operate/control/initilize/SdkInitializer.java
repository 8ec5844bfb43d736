/*
 * Runs SDK start-up for an activity. It loads the native library, reads the channel if none is
 * stored, and obtains a device udid; then it loads configs, migrates the old token and validates
 * the user. init must run first because it stores the listener that startInit reports to. When no
 * udid is cached it is requested from the game center app's bound service, and the answer, a bind
 * failure or a 1.5 second timeout each arrive as a Handler message. The udidReceived flag lets
 * only the first of these messages unbind the service and call startInit.
 */
package cn.m4399.operate.control.initilize;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;
import android.view.ViewGroup;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.ConfigLoader;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.LegacyTokenExchanger;
import cn.m4399.operate.control.accountcenter.ServerValidator;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import org.json.JSONObject;

public class SdkInitializer {
    private Activity activity;

    /**
     * Set when the service connects, and used again inside the callback to unregister it.
     */
    private ITaskBinder binder;
    private UdidServiceConnection udidConnection;
    private ServerValidator userValidator;
    private LegacyTokenExchanger tokenExchanger;
    private ConfigLoader configLoader;

    /**
     * Set by whichever handler message is handled first; later messages return at once.
     */
    private boolean udidReceived;
    /**
     * Becomes true once validation finishes either way, not only when it succeeds.
     */
    private boolean validated;
    private InitListener listener;

    /**
     * Created on the thread that builds this object, so every message is handled on that thread's
     * looper, including udid results posted from the service callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (udidReceived) {
                return false;
            }
            switch (msg.what) {
                case 0:
                    // This message obj from game center request.
                    String udid = (String) msg.obj;
                    // A null or empty udid is stored as an empty string.
                    if (StringUtils.isEmpty(udid)) {
                        SdkCore.getInstance().getDeviceInfo().setUdid("");
                    } else {
                        // 若返回的udid以1000开头，则不保存
                        if (!udid.startsWith("1000")) {
                            SdkCore.getInstance().getDeviceInfo().setUdid(udid);
                        }
                    }
                    udidReceived = true;

                    // The service is released before start-up goes on; errors while unbinding are
                    // only logged.
                    unbindUdidService();
                    startInit();
                    break;
                // Bind failure or service error: start-up continues with an empty udid.
                case 1:
                    SdkCore.getInstance().getDeviceInfo().setUdid("");
                    udidReceived = true;

                    unbindUdidService();
                    startInit();
                    break;
                // Timeout posted 1500 ms after a successful bind; it acts only if no answer came
                // first.
                case 2:
                    Logger.debug("Read udid timeout...?: " + SdkCore.getInstance().getDeviceInfo().getUdid());
                    if (!udidReceived) {
                        SdkCore.getInstance().getDeviceInfo().setUdid("");
                        udidReceived = true;

                        unbindUdidService();
                        startInit();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        private void unbindUdidService() {
            try {
                if (null != udidConnection) {
                    activity.unbindService(udidConnection);
                }
            } catch (Exception e) {
                Logger.warnf("Unbind udid service: %s", e.getMessage());
            }
        }
    });

    public SdkInitializer(Activity activity) {
        this.activity = activity;
        tokenExchanger = new LegacyTokenExchanger(activity);
        userValidator = new ServerValidator();
        configLoader = new ConfigLoader(activity);
        validated = false;
    }

    private void startInit() {
        // Init Sdk configs.
        configLoader.load(true, new ConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(org.json.JSONObject configs) {
                // Needs the listener set by init. A config load failure is only logged and does
                // not stop validation.
                listener.onConfigLoaded(configs);
            }

            @Override
            public void onFailed() {
                Logger.error("Failed to pre-init sdk config...");
            }
        });
        tokenExchanger.migrateOldToken();
        userValidator.validate(activity, false, new ServerValidator.ValidateListener() {
            @Override
            public void invalidated(int errorCode, String url, String backup) {
                // Both outcomes mark this instance as validated. Only success clears the stored
                // last_heartbeat_uid and calls refresh on the core's anti controller before
                // reporting.
                validated = true;
                listener.onInitFinished(false, new User());
            }

            @Override
            public void validated(User user) {
                validated = true;
                SdkCore.getInstance().putPreference("last_heartbeat_uid", "");
                SdkCore.getInstance().getAntiController().refresh();

                listener.onInitFinished(true, user);
            }
        });

        showDebugDialog();
    }

    private boolean loadNativeLibrary() {
        try {
            System.loadLibrary("m4399OperateSDKNative");
            return true;
        } catch (Exception | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void showDebugDialog() {
        OperateCenterConfig configs = OperateCenter.getInstance().getConfig();

        // Shown only when the operate center config exists and has debug enabled; its button just
        // dismisses it.
        if (null != configs && configs.isDebugEnabled()) {
            (new BaseDialog.Builder(activity)).setTitle(
                    ResourceUtils.getString("m4399_ope_prompt_sdk_version") + "2.34.0.12")
                    .setMessage(ResourceUtils.getString("m4399_ope_prompt_debug_mode"))
                    .setSize(new Pair<Integer, Integer>(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setPositiveButton(ResourceUtils.getString("m4399_ope_prompt_know_and_close"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    private void fetchChannel() {
        // Skipped when a channel is already stored. The reader stores its result after this method
        // has returned.
        if (StringUtils.isEmpty(SdkCore.getInstance().getGameConfig().getChannel())) {
            // From API 11 on, AsyncTask.execute runs tasks one at a time, so the thread pool
            // executor is used to run the read in parallel; older versions call execute.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                new ChannelReader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ChannelReader().execute();
            }
        }
    }

    private void bindUdidService() {
        String udid = SdkCore.getInstance().getDeviceInfo().getUdid();
        Logger.debug("GameCenter Channel Id: " + SdkCore.getInstance().getDeviceInfo().getUdid());
        // Only a null udid starts the service lookup; an empty string already stored counts as
        // known and goes straight to startInit.
        if (null == udid) {
            udidConnection = new UdidServiceConnection();

            Intent intent = new Intent("com.m4399.gamecenter.aidl.channel.service");
            intent.setPackage("com.m4399.gamecenter");
            // bindService returns false when the service cannot be bound, and message 1 then
            // continues with an empty udid; otherwise the 1500 ms timeout is set.
            if (!activity.bindService(intent, udidConnection, Context.BIND_AUTO_CREATE)) {
                handler.obtainMessage(1).sendToTarget();
                Logger.warn("Unable to start game center channel service...");
            } else {
                handler.sendEmptyMessageDelayed(2, 1500);
            }
        } else {
            startInit();
        }
    }

    public void init(InitListener listener) {
        this.listener = listener;

        // Without the native library, start-up stops here and the failure goes to the global init
        // listener, not to the listener passed in.
        if (!loadNativeLibrary()) {
            OperateCenter.getInstance().getOnInitGloabListener()
                    .onInitFinished(false, new User());
            return;
        }

        // The channel is read in the background, so it may finish after udid handling and
        // startInit.
        fetchChannel();
        bindUdidService();
    }

    public boolean isValidated() {
        return validated;
    }

    private class UdidServiceConnection implements ServiceConnection {

        /**
         * When the udid arrives, the callback passes it to the handler and unregisters itself from
         * the service.
         */
        private ISdkTaskCallback callback = new ISdkTaskCallback.Stub() {
            @Override
            public void onGetUdId(String udid) throws RemoteException {
                Logger.debug("onGetUdId: " + udid);
                // Sent as message 0 so the udid is handled on the handler's thread rather than on
                // the binder thread.
                handler.obtainMessage(0, udid).sendToTarget();
                binder.unregisterCallback(callback);
            }
        };

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            binder = ITaskBinder.Stub.asInterface(iBinder);
            try {
                // The callback is registered before the udid request, so it is in place for the
                // answer.
                binder.registerCallback(callback);
                binder.getGameBoxUdId();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("Game center has no such service...");
                // Any error here falls back to message 1, which means an empty udid.
                handler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    public interface InitListener {
        void onConfigLoaded(JSONObject configs);

        void onInitFinished(boolean isLogined, User user);
    }
}
