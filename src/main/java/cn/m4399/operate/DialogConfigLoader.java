/*
 * Adapts PopupConfigLoader.load to a callback that takes UnderAgeInfo. Any load failure is
 * reported as onEmpty, so callers cannot tell a failure from an absent config.
 */
package cn.m4399.operate;

/**
 * PopupConfigLoader 的另一名称（防沉迷实名弹窗使用）：没有配置时回调 onEmpty。
 */
public class DialogConfigLoader extends PopupConfigLoader {

    public interface Callback {
        void onLoaded(UnderAgeInfo info);

        void onEmpty();
    }

    public static void load(String key, final Callback callback) {
        PopupConfigLoader.load(key, new PopupConfigLoader.Callback() {
            @Override
            public void onLoaded(PopupConfig config) {
                callback.onLoaded(config);
            }

            @Override
            public void onFailed() {
                callback.onEmpty();
            }
        });
    }
}
