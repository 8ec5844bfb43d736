/*
 * Resolves SDK resources by name and type through the app's Resources, returning identifiers,
 * strings, colors and dp-to-pixel sizes. Each lookup goes through context(), which uses the cached
 * static context or, when none is cached, borrows one from SdkCore and then from the OperateCenter
 * config and caches it through init. With no context at all, identifier lookups give 0, getString
 * gives null and dpToPx assumes density 1. The short-named methods only forward to the typed
 * lookups.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 按名称查找 sdk 资源（Resources.getIdentifier）；由 SdkCore.init 初始化，未初始化时从配置里的 Context 取。
 */
public class ResourceUtils {
    private static Context context;

    /**
     * ctx must be non-null; the application context is kept when present, so the static field does
     * not hold an activity, and ctx itself is kept when it has none.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static Context context() {
        // Only a found context gets cached, so while none exists every call repeats this search.
        if (context == null) {
            Context c = SdkCore.getInstance().getAppContext();
            if (c == null && OperateCenter.getInstance().getConfig() != null) {
                c = OperateCenter.getInstance().getConfig().getAppContext();
            }
            if (c != null) {
                init(c);
            }
        }
        return context;
    }

    public static boolean isUnavailable() {
        return context() == null;
    }

    public static int getIdentifier(String name, String type) {
        Context c = context();
        // Resources.getIdentifier gives 0 for an unknown name, so 0 means either no context or no
        // such resource.
        return c == null ? 0 : c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static String getString(String name) {
        int id = getIdentifier(name, "string");
        // A nonzero id means context() has already set the field, so this direct read always has a
        // context.
        return id == 0 ? null : context.getString(id);
    }

    public static String string(String name) {
        return getString(name);
    }

    public static String text(String name) {
        return getString(name);
    }

    public static String getText(String name) {
        return getString(name);
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int stringId(String name) {
        return getStringId(name);
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int id(String name) {
        return getId(name);
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int viewId(String name) {
        return getId(name);
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getLayout(String name) {
        return getLayoutId(name);
    }

    public static int layout(String name) {
        return getLayoutId(name);
    }

    public static int layoutId(String name) {
        return getLayoutId(name);
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getDrawable(String name) {
        return getDrawableId(name);
    }

    public static int drawable(String name) {
        return getDrawableId(name);
    }

    public static int drawableId(String name) {
        return getDrawableId(name);
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int color(String name) {
        return getColorId(name);
    }

    public static int getColor(String name) {
        int id = getColorId(name);
        // A missing color also yields 0, which callers cannot tell apart from a real fully
        // transparent color.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getStyle(String name) {
        return getStyleId(name);
    }

    public static int style(String name) {
        return getStyleId(name);
    }

    public static int styleId(String name) {
        return getStyleId(name);
    }

    public static int getAnim(String name) {
        return getIdentifier(name, "anim");
    }

    public static int anim(String name) {
        return getAnim(name);
    }

    public static int animId(String name) {
        return getAnim(name);
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int dpToPx(float dp) {
        Context c = context();
        float density = c == null ? 1f : c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }
}
