/*
 * Generic fullscreen container that shows one fragment built by FragmentFactory from the intent's
 * "fragment_type" and extras. The type also picks the theme, and type 6 makes outside taps reach
 * onTouchEvent. The "is_ban_close" extra makes the screen impossible to dismiss: outside touches
 * are swallowed and the back key is ignored. Otherwise the back key goes first to a BackHandler
 * and then to an OnBackListener, both supplied through the public setters.
 */
package cn.m4399.operate.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.BackHandler;
import cn.m4399.operate.FragmentFactory;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;

/**
 * 通用Activity，用于容纳各种功能的Fragment显示
 */
public class CommonActivity extends FragmentActivity {
    private int frameId;
    private BackHandler backHandler;
    private OnBackListener backListener;
    private int fragmentType;
    private boolean banClose;

    public void setBackListener(OnBackListener onBackListener) {
        backListener = onBackListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        // With banClose on, a touch outside the decor view's hit rectangle is consumed here and
        // never dispatched. Every other touch gets normal dispatch.
        return (banClose && !rect.contains((int) ev.getX(), (int) ev.getY())) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate stops early whenever ActivityChecker reports true, both before and after the
        // theme is applied.
        if (ActivityChecker.checkActivityValid(this)) {
            return;
        }
        Bundle args = getIntent().getExtras();
        fragmentType = args.getInt("fragment_type", -1);
        if (fragmentType == 6) {
            // 让窗口外的触摸事件传到 onTouchEvent
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        // Types 4, 7, 8 and 9 use the platform light fullscreen theme. Every other type, including
        // the -1 used when the extra is absent, uses the SDK's own fullscreen style.
        switch (fragmentType) {
            case 4:
            case 7:
            case 8:
            case 9:
                setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                break;
            default:
                setTheme(ResourceUtils.getStyle("m4399FullscreenTheme"));
                break;
        }
        if (ActivityChecker.checkActivityValid(this)) {
            return;
        }

        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        frameId = ResourceUtils.getId("frag_content");
        setContentView(ResourceUtils.getLayout("m4399_ope_common_activity"));
        banClose = args.getBoolean("is_ban_close", false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = FragmentFactory.create(fragmentType, args);
        fragmentTransaction.replace(frameId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: with banClose true and KEYCODE_BACK the whole block is skipped and true is
        // returned, so back does nothing. Otherwise back goes to backHandler if one is set.
        // Failing that, backListener gets the back key and consumes it. Every other key, and
        // back with neither set, gets default handling.
        if (!banClose || keyCode != KeyEvent.KEYCODE_BACK) {
            if (backHandler != null && keyCode == KeyEvent.KEYCODE_BACK) {
                backHandler.back();
            } else if (backListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
                backListener.onBack();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // ACTION_OUTSIDE only arrives when WATCH_OUTSIDE_TOUCH is set, which this activity
            // requests only for type 6. Such a tap counts as a back press when a listener is set
            // and falls to default handling otherwise.
            if (backListener != null) {
                backListener.onBack();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setBackHandler(BackHandler handler) {
        backHandler = handler;
    }

    public interface OnBackListener {
        void onBack();
    }
}
