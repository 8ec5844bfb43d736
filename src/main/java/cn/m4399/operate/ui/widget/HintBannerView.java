/*
 * Shows a coupon prompt banner in its own window above the current activity and removes it when
 * the countdown ends, the user swipes right, or either button is tapped. show inflates the view,
 * setup finds its labels and listeners, and showWithCountdown adds the window after 1.5 seconds
 * and starts a counting thread. That thread lowers countdown once a second and posts message 999
 * to a main-looper handler, which updates the close label and calls dismiss at zero. The static
 * shown flag keeps a second banner from appearing while one is up.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;

/**
 * Floating banner added to the window manager; it closes itself after a countdown.
 */

public class HintBannerView extends LinearLayout {
    /**
     * Shared by all instances. show sets it before display, and dismiss clears it first, even when
     * removing the window fails; it is cleared too when the window cannot be added.
     */
    private static boolean shown = false;

    private TextView getTv;
    private TextView commonTv;
    private TextView closeTv;
    private WindowManager windowManager;
    private Runnable countdownTask;
    /**
     * Seconds remaining. The counting thread writes it and the main-thread handler reads it.
     */
    private int countdown = 6;
    private Activity activity;
    /**
     * Bound to the main looper, so message 999, sent from the background counting thread, updates
     * the label and removes the window on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 999 && countdownTask != null) {
                closeTv.setText(String.format(
                        ResourceUtils.getString("m4399_ope_close_count"),
                        countdown));
                // The label is updated first, so the final tick briefly shows 0 before the banner
                // is removed.
                if (countdown < 1) {
                    dismiss();
                }

            }
            super.handleMessage(msg);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HintBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.debug("GetWarnView constructor");
    }


    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);

        // Uses two thirds of the width in landscape and 90% in portrait. For example, 1920×1080
        // gives 1280 pixels and 1080×1920 gives 972.
        float rates = dm.widthPixels > dm.heightPixels ? 0.667f : 0.9f;
        return (int) (dm.widthPixels * rates);
    }

    public static void show() {
        // Fetch the on top activity.
        Activity activity = SdkCore.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            // Falls back to the SDK context when that is an Activity; with none there is no window
            // for the banner.
            if (!(SdkCore.getInstance().getContext() instanceof Activity)) {
                return;
            }
            activity = (Activity) SdkCore.getInstance().getContext();
        }
        HintBannerView banner = (HintBannerView) LayoutInflater
                .from(activity).inflate(ResourceUtils.getLayout("m4399_ope_dialog_get_coupon"), null);

        // Setup runs on every call, even when a banner is already showing and this new instance is
        // then discarded.
        banner.setup(activity, banner);
        if (!shown) {
            shown = true;
            banner.showWithCountdown();
        }
    }

    private void dismiss() {
        shown = false;
        try {
            // Removal happens before the callbacks are cleared. Any exception from these steps is
            // logged, not thrown, and shown is already reset.
            windowManager.removeViewImmediate(this);
            handler.removeCallbacks(countdownTask);
            handler.removeMessages(999);
            handler.removeCallbacksAndMessages(null);
            countdownTask = null;
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    private void showWithCountdown() {
        final WindowManager.LayoutParams params = createLayoutParams(
                activity.getWindow().getDecorView().getWindowToken());

        // The window is added 1.5 seconds later. The counting thread starts only then, so the six
        // seconds count from when the banner appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // add view after 1.5s; an activity that finished meanwhile has no window for it
                try {
                    windowManager.addView(HintBannerView.this, params);
                } catch (WindowManager.BadTokenException e) {
                    shown = false;
                    Logger.error(e.toString());
                    return;
                }
                new Thread(countdownTask).start();
            }
        }, 1500);

        // This is assigned right after the delayed post, so it is already set when that runnable
        // fires and starts a thread with it.
        countdownTask = new Runnable() {

            @Override
            public void run() {
                // Decrements before sleeping, so each message carries the already lowered count:
                // starting at 6, messages arrive about a second apart showing 5, 4, 3, 2, 1, 0,
                // and the 0 message dismisses.
                while (countdown > 0) {
                    try {
                        countdown--;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(999);
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setup(Context context, HintBannerView banner) {
        Logger.debug("GetWarnView create");
        activity = (Activity) context;
        windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        getTv = (TextView) findViewById(ResourceUtils.getId("get_tv"));
        commonTv = (TextView) findViewById(ResourceUtils.getId("common_tv"));
        closeTv = (TextView) findViewById(ResourceUtils.getId("close_tv"));

        // Shows countdown − 1, i.e. 5, the same value the first tick will display.
        closeTv.setText(String.format(ResourceUtils.getString("m4399_ope_close_count"),
                countdown - 1));
        commonTv.setText(ResourceUtils.getString("m4399_ope_coupon_to_get"));
        getTv.setText(ResourceUtils.getString("m4399_ope_coupon_go_get"));


        getTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openCouponList(activity, SdkCore.getInstance().getGameInfo().getCouponUrl());
                dismiss();
            }
        });

        closeTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A touch that is released more than 120 pixels to the right of where it went down closes
        // the banner. Returning true consumes every event that reaches this listener.
        banner.setOnTouchListener(new OnTouchListener() {
            private float dX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (event.getX() - dX > 120) {
                            dismiss();
                        }
                        break;
                }
                return true;
            }
        });
    }

    protected WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // adjustFlags clears several flags and forces FLAG_NOT_FOCUSABLE, so the activity behind
        // keeps key input while the banner still takes touches.
        params.flags = adjustFlags(params.flags);
        params.token = windowToken;
        params.windowAnimations = -1;

        // The width, height, gravity and animation set above are overwritten below; these later
        // values are the ones used.
        params.width = getWindowWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 40;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A panel window type needs the activity window's token, passed in from showWithCountdown,
        // so the banner is attached to that activity's window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        params.setTitle("GameAssistantWindow:" + Integer.toHexString(hashCode()));
        params.windowAnimations = android.R.style.Animation_Toast;

        return params;
    }

    /**
     * Clears the listed flags, including NOT_TOUCHABLE, then adds NOT_FOCUSABLE. Under the
     * platform's rules, NOT_FOCUSABLE also lets touches outside the banner reach the windows
     * behind it.
     */
    protected int adjustFlags(int flags) {
        return (flags
                & ~(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )) | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
}
