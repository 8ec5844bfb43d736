/*
 * Detects screenshots taken outside the SDK by watching the MediaStore image tables, both internal
 * and external. On each change, and only when sharing is enabled and the account checks pass, it
 * queries the newest image added in the last five seconds. It accepts the image if its path
 * contains an image extension and a screenshot keyword, and if its decoded size matches the
 * display within 300 pixels in either orientation. An accepted path is stored in ScreenshotSaver,
 * and message 2002 on the main handler shows DialogShareWarn. The observers are registered in the
 * constructor.
 */
package cn.m4399.operate.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import cn.m4399.operate.GameInfo;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.AccountCenterState;
import cn.m4399.operate.ui.widget.DialogShareWarn;

public class ScreenshotObserver {

    private Context context;

    private ContentObserver internalObserver;
    private ContentObserver externalObserver;

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2002) {
                DialogShareWarn.show();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Matched as substrings of the lower-cased file path, so they can occur anywhere, folder names
     * included.
     */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "截屏"
    };

    private static final String[] MEDIA_COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN
    };

    public ScreenshotObserver(Context context) {

        this.context = context;

        // Both observers deliver onChange through mainHandler, so the query and the bitmap decode
        // below run on the main thread.
        internalObserver =
                new MediaObserver(this.context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, mainHandler);
        externalObserver =
                new MediaObserver(this.context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mainHandler);
        this.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        this.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    private class MediaObserver extends ContentObserver {

        private Uri uri;

        public MediaObserver(Context context, Uri uri, Handler handler) {
            super(handler);
            // Writes the outer class's context field; the constructor passes the same context it
            // already stored.
            ScreenshotObserver.this.context = context;
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            GameInfo gameInfo = SdkCore.getInstance().getGameInfo();
            if (gameInfo != null && gameInfo.isShareEnabled()) {
                // Every MediaStore change is checked, so these cheap checks run before any query.
                if (canShowShareDialog()) {
                    queryRecentImage(uri);
                }
            }
        }
    }

    private boolean isScreenSized(String path) {

        // Starts as true, so if decoding or measuring throws, the image still counts as
        // screen-sized.
        boolean screenSized = true;

        try {

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The size passes if it matches the display in either orientation. On a 1080x1920
            // display, a 1920x1080 image fails the direct comparison (1080 against 1920) but
            // passes the swapped one.
            int actualWidth = context.getResources().getDisplayMetrics().widthPixels;
            int actualHeight = context.getResources().getDisplayMetrics().heightPixels;

            // 容错处理
            if (!(isWithinTolerance(actualWidth, width) &&
                    isWithinTolerance(actualHeight, height)) && !(
                    isWithinTolerance(actualHeight, width) &&
                            isWithinTolerance(actualWidth, height))) {
                screenSized = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenSized;
    }

    private boolean isWithinTolerance(int actual, int screenshot) {

        final int TOLERANCE = 300;
        // Bounds are exclusive: for an actual size of 1080, values from 781 to 1379 pass.
        return screenshot > actual - TOLERANCE && screenshot < actual + TOLERANCE;
    }

    private void queryRecentImage(Uri uri) {


        Cursor cursor = null;
        try {
            // DATE_ADDED is in seconds, so the window covers the current second and the five
            // before it; descending order puts the newest image first.
            cursor = context.getContentResolver().query(uri,
                    MEDIA_COLUMNS,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " <= ? and " +
                            MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?",

                    new String[]{
                            String.valueOf(System.currentTimeMillis() / 1000),
                            String.valueOf((System.currentTimeMillis() / 1000) - 5),
                    },
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null) {
                return;
            }

            // Only the newest matching row is examined; an empty result does nothing.
            if (cursor.moveToFirst()) {
                int columnData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int columnTaken = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String path = cursor.getString(columnData);
                long dateTaken = cursor.getLong(columnTaken);
                handleNewImage(path, dateTaken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including early return and exceptions, so the cursor is always
            // released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleNewImage(String path, long dateTaken) {

        if (isScreenshotPath(path) && isScreenSized(path)) {
            Log.d("4399SDK", path + " " + dateTaken);
            // Stores the path in the same static field that saveBitmap sets, replacing any earlier
            // value.
            ScreenshotSaver.setSavedPath(path);
            mainHandler.sendEmptyMessage(2002);
        } else {
            Log.d("4399SDK", "Not screenshot event");

        }
    }

    private boolean isScreenshotPath(String path) {
        String lowerPath = path.toLowerCase();
        // For example, ".../Screenshots/Screenshot_1.png" matches ".png" and then "screenshot".
        if (lowerPath.contains(".jpg") ||
                lowerPath.contains(".jpeg") |
                        lowerPath.contains(".png")) {
            for (String keyWord : SCREENSHOT_KEYWORDS) {
                if (lowerPath.contains(keyWord)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canShowShareDialog() {
        // Requires the account center to be enabled and the current account's warn count to be
        // below Integer.MAX_VALUE.
        return AccountCenterState.isEnabled()
                && DialogShareWarn.getWarnCount(SdkCore.getInstance().getAccountInfo().getKey())
                < Integer.MAX_VALUE;
    }

}
