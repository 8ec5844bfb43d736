/*
 * Tracks the SDK's own activities by listening to application-wide lifecycle callbacks. An
 * activity whose class name starts with "cn.m4399." is added when created and removed when
 * destroyed, so the list holds live pages in creation order. popPage finishes the newest page and
 * exitAll finishes all of them.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 自己打开的页面栈：关闭最上层页面或全部页面
 */
public class PageManager implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> pages = new ArrayList<Activity>();

    /**
     * Each instance registers itself on the application, so building a second one would track
     * pages twice.
     */
    PageManager(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public void popPage() {
        if (!pages.isEmpty()) {
            // finish only asks the activity to close; the page leaves the list later, when
            // onActivityDestroyed runs.
            pages.get(pages.size() - 1).finish();
        }
    }

    public void exitAll() {
        // Loops over a copy, so removals made by onActivityDestroyed can't disturb the iteration.
        for (Activity page : new ArrayList<Activity>(pages)) {
            page.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only classes under the SDK package are tracked, so the game's own activities are never
        // finished by exitAll.
        if (activity.getClass().getName().startsWith("cn.m4399.")) {
            pages.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        pages.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
