/*
 * An activity that is started only to ask for something and then hand back the answer. Its intent
 * extras pick the mode. With "screenshot_request" it asks for screen-capture permission and, on
 * success, starts capture. With "permissions" it asks for those runtime permissions and passes the
 * result to the callback held in PermissionManager.pending. Without either extra it finishes at
 * once.
 */
package cn.m4399.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.screenshot.ScreenshotController;
import cn.m4399.operate.screenshot.ShareDialog;

/**
 * 透明的授权页：截屏授权（MediaProjection）与运行时权限申请
 */
public class AuthActivity extends Activity {
    /**
     * Set only in screenshot mode; the request-code-10086 branch of onActivityResult uses it.
     */
    private ScreenshotController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("screenshot_request", false)) {
            controller = new ScreenshotController(this);
            controller.getScreenCapture().requestCapturePermission(this);
        } else if (getIntent().hasExtra("permissions")) {
            // The request code 1 is not checked when the result comes back; every permission
            // result goes to the pending callback.
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the capture request succeeds the activity is not finished here, so it stays up
        // while capture runs; on refusal or missing data it closes.
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK && data != null) {
                controller.startCapture(resultCode, data);
            } else {
                finish();
            }
        } else if (requestCode == 8888 && data != null && ShareDialog.instance != null) {
            ShareDialog.instance.loadPreview(data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starting from "at least one result" means an empty grantResults array, as in an
        // interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback callback = PermissionManager.pending;
        // Pending is cleared before the callback runs, so a repeated result cannot call it twice.
        PermissionManager.pending = null;
        finish();
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            // The rationale is shown only when it is non-empty, and always before onDenied is
            // called.
            if (!TextUtils.isEmpty(PermissionManager.rationale)) {
                ToastUtils.show(this, PermissionManager.rationale);
            }
            callback.onDenied();
        }
    }
}
