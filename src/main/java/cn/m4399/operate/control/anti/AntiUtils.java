/*
 * Timing helpers for anti-addiction: matching a minute count to a threshold window and building an
 * underscore-separated key for the current day.
 */
package cn.m4399.operate.control.anti;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class AntiUtils {

    /**
     * 获取当前时间所在的时间区间段
     * 0表示未到时间
     * -1表示不在可显示的时间段
     *
     * @param min       当前时间值
     * @param intervals 时间区间段
     */
    static int findThreshold(int min, List<Integer> intervals) {
        // A threshold matches when min lies in the five values up to and including it: with
        // intervals 30 and 60, min 28 returns 30, min 20 returns -1 and min 0 returns 0.
        if (min > 0) {
            Iterator<Integer> iterator = intervals.iterator();
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (min > (value - 5) && min <= value) {
                    return value;
                }
            }
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 获取本地日期的文本值
     */
    static String getDateKey() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyy_MM_dd", Locale.CHINA);
        return sdf.format(new Date());
    }

}
