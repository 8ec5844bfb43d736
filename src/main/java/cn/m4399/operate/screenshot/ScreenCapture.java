/*
 * Takes one screenshot of the device screen through MediaProjection and hands it to
 * ScreenshotSaver. The caller first calls requestCapturePermission, then passes the activity
 * result to captureScreen. That starts a projection that mirrors the default display into an RGBA
 * ImageReader, using a virtual display built by setUpVirtualDisplay. The first frame is converted
 * to a bitmap, trimmed of row padding and saved, and the projection is stopped. Reader callbacks,
 * the stop request and teardown all run on one background looper thread. An orientation listener
 * rebuilds the virtual display whenever the display rotation changes, so frames keep the screen's
 * current width and height.
 */
package cn.m4399.operate.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import cn.m4399.operate.SdkCore;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {

    private MediaProjectionManager projectionManager;
    private Activity activity;

    private ImageReader.OnImageAvailableListener imageListener;
    private Handler backgroundHandler;
    private boolean captured;
    private VirtualDisplay virtualDisplay;
    /**
     * Static, so every ScreenCapture instance shares it; stopProjection and ProjectionCallback act
     * on whichever projection was started most recently.
     */
    private static MediaProjection mediaProjection;
    private ImageReader imageReader;
    private OrientationListener orientationListener;
    private Display display;
    /**
     * rotation holds the last display rotation seen by OrientationListener and starts at 0; the
     * other three are filled in by setUpVirtualDisplay and startProjection.
     */
    private int rotation, screenWidth, screenHeight, densityDpi;

    public ScreenCapture(Activity activity) {
        this.activity = activity;
        projectionManager = (MediaProjectionManager) this.activity.getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);
        // backgroundHandler is assigned on this new thread once its Looper is prepared, and that
        // thread then runs every reader, projection and teardown callback posted to it.
        Thread backgroundThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                backgroundHandler = new Handler();
                Looper.loop();
            }
        };
        backgroundThread.start();
    }

    /**
     * Reads display and densityDpi, so startProjection must set both first; each call creates a
     * fresh ImageReader and virtual display at the display's current size.
     */
    private void setUpVirtualDisplay() {
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Up to two buffered frames, so acquireLatestImage can drop an older frame in favour of
        // the newest.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        // The virtual display renders into the reader's surface, and its state callbacks are
        // delivered on the background thread.
        virtualDisplay = mediaProjection.createVirtualDisplay("screencap",
                screenWidth,
                screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager
                        .VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(),
                null, backgroundHandler);
        imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
    }

    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The listener fires for every small change in the sensor angle, so it rebuilds only
            // when the display's rotation constant changes, for example from portrait to
            // landscape, which swaps a 1080x1920 size to 1920x1080.
            final int rotation = display.getRotation();
            if (rotation != ScreenCapture.this.rotation) {
                ScreenCapture.this.rotation = rotation;
                try {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        // Detaches the old reader's listener so that only the reader created by
                        // setUpVirtualDisplay delivers frames.
                        imageReader.setOnImageAvailableListener(null, null);
                    }
                    setUpVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            // Teardown is posted to the same thread that runs onImageAvailable, so it cannot run
            // while a frame is being converted.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                    }
                    if (orientationListener != null) {
                        orientationListener.disable();
                    }
                    // Unregistering after cleanup keeps this instance from receiving another
                    // onStop.
                    mediaProjection.unregisterCallback(ProjectionCallback.this);
                }
            });
        }
    }

    private void startProjection(int resultCode,
                                 Intent data,
                                 ImageReader.OnImageAvailableListener listener) {
        // If this returns null, nothing else is set up and the capture listener never fires.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        imageListener = listener;
        if (mediaProjection != null) {
            densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
            display = activity.getWindowManager().getDefaultDisplay();
            setUpVirtualDisplay();
            orientationListener = new OrientationListener(activity);
            // Without an orientation sensor the listener stays disabled, and the virtual display
            // keeps the size it had when it was created.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            mediaProjection.registerCallback(new ProjectionCallback(),
                    backgroundHandler);
        }
    }

    public void requestCapturePermission(Activity activity) {
        // The result reaches the activity's onActivityResult under this request code; its
        // resultCode and Intent are what captureScreen needs.
        activity.startActivityForResult(
                projectionManager.createScreenCaptureIntent(),
                10086);
    }

    public void stopProjection() {
        // Stopping on the background thread triggers ProjectionCallback.onStop, which then posts
        // the actual teardown.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void captureScreen(
            int resultCode, Intent resultData, final ScreenshotController.CaptureCallback callback) {

        // Reset so that the first frame of this projection is processed.
        captured = false;
        startProjection(resultCode, resultData, new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                // Frames can keep arriving until the teardown runs, so only the first one is
                // converted and saved.
                if (!captured) {
                    // This callback runs on the background thread, so the posted stop runs only
                    // after the frame below has been converted.
                    stopProjection();
                    Image image = reader.acquireLatestImage();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    Image.Plane plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer();
                    int pixelStride = plane.getPixelStride();
                    int rowStride = plane.getRowStride();
                    // Rows may be wider than the image. With width 1080, pixelStride 4 and
                    // rowStride 4352, rowPadding is 4352 - 4320 = 32 bytes, or 8 pixels. The
                    // temporary bitmap is therefore 1088 wide so the buffer copies in row by row.
                    int rowPadding = rowStride - pixelStride * width;
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride,
                            height,
                            Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // Crops the padded bitmap back to the real 1080-pixel width.
                    Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    // Frees the reader's buffer slot once its pixels have been copied.
                    image.close();
                    if (screenshot != null) {
                        // Saving runs on the background thread, so the callback is also invoked
                        // there.
                        ScreenshotSaver.saveBitmap(SdkCore.getInstance().getAppContext(), screenshot, callback);
                    }
                    captured = true;
                }
            }
        });
    }
}
