/*
 * Stores recharge statistics in the private "m4399_rec_record" preferences: the last channel type
 * and a running count. Both writes use apply, and the debug flag only controls logging.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 充值统计：最近成功（或处理中）的渠道与次数。
 */
public class RecordStore {
    private static boolean debug;

    private static SharedPreferences prefs() {
        return SdkCore.getInstance().getContext().getSharedPreferences("m4399_rec_record", Context.MODE_PRIVATE);
    }

    public static void setDebugFlag(boolean flag) {
        debug = flag;
    }

    public static void saveType(int type) {
        prefs().edit().putInt("type", type).apply();
        if (debug) {
            Logger.debug("RecordStore: type %d", type);
        }
    }

    public static void increaseTimes() {
        // Read and write are separate steps, so two calls at the same moment may count once; the
        // first call ever stores 1.
        int times = prefs().getInt("times", 0) + 1;
        prefs().edit().putInt("times", times).apply();
        if (debug) {
            Logger.debug("RecordStore: times %d", times);
        }
    }
}
