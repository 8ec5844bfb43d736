/*
 * Connects an activity to ScreenCapture. The caller obtains permission through
 * getScreenCapture().requestCapturePermission and then passes the result to startCapture.
 * startCapture shows a toast and starts the capture. Save success or failure comes back on the
 * capture thread and is reposted as message 2002 or 2003 to a main-looper handler, which shows the
 * share dialog or a failure toast.
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class ScreenshotController {

    private Activity activity;
    private ScreenCapture screenCapture;

    /**
     * Bound to the main looper because CaptureCallback runs on ScreenCapture's background thread,
     * while dialogs and toasts need the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 2002:
                    ShareDialog.show(activity, false);
                    break;

                case 2003:
                    String message = ResourceUtils.getString("m4399_ope_screenshot_failure");
                    ToastUtils.show(activity, message);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public ScreenshotController(Activity activity) {
        this.activity = activity;
        // Creating ScreenCapture here also starts its background looper thread for this
        // controller.
        screenCapture = new ScreenCapture(this.activity);
    }

    public interface CaptureCallback {

        void onSuccess();

        void onFailure();
    }

    public ScreenCapture getScreenCapture() {
        return screenCapture;
    }

    public void startCapture(int resultCode, Intent data) {

        ToastUtils.show(activity, ResourceUtils.getString("m4399_ope_screenshot_ing"));

        // Both callbacks only post a message, which keeps UI work off the capture thread.
        screenCapture.captureScreen(resultCode, data, new CaptureCallback() {

            @Override
            public void onSuccess() {
                messageHandler.sendEmptyMessage(2002);
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(2003);
            }
        });
    }
}
