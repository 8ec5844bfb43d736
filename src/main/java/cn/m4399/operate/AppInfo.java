/*
 * Singleton that reports the game's launcher icon resource id.
 */
package cn.m4399.operate;

/**
 * The game's own application info.
 */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public int getIcon() {
        // Requires SdkCore to hold an application context.
        return AppContext.getContext().getApplicationInfo().icon;
    }
}
