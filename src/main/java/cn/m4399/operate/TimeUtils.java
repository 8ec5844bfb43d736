/*
 * Static date helpers that compare the current time with timestamp strings, format epoch seconds
 * as a date, and compute the start of today. Comparison strings go through parseTimestamp, and one
 * that fails to parse makes the comparison return false.
 */
package cn.m4399.operate;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    // 判断当前时间是否在某个时间之后
    public static boolean isAfterNow(String dateTimeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Now is formatted to whole seconds and parsed back, so it is compared without
        // milliseconds.
        Timestamp currentTime = Timestamp.valueOf(simpleDateFormat.format(new Date()));

        Timestamp targetTime = parseTimestamp(dateTimeString);

        return targetTime != null && currentTime.after(targetTime);
    }

    // 判断当前时间是否在某个时间之前
    public static boolean isBeforeNow(String dateTimeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Timestamp currentTime = Timestamp.valueOf(simpleDateFormat.format(new Date()));

        Timestamp targetTime = parseTimestamp(dateTimeString);

        return targetTime != null && currentTime.before(targetTime);
    }

    // 解析字符串为 Timestamp
    public static Timestamp parseTimestamp(String dateTimeString) {
        Timestamp parsedTimestamp = null;
        try {
            // Text not in the form yyyy-[m]m-[d]d hh:mm:ss[.f...] throws IllegalArgumentException,
            // which is logged and turned into a null return.
            parsedTimestamp = Timestamp.valueOf(dateTimeString);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            //解析失败处理
        }
        return parsedTimestamp;
    }

    // 判断当前时间是否在 start 和 end 之间
    public static boolean isWithinRange(String startTime, String endTime) {
        // True only when start has already passed and end is still ahead.
        return isAfterNow(startTime) && isBeforeNow(endTime);
    }

    public static String formatDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The argument is in seconds; for example, 86400 becomes 86400000 ms, one day after the
        // epoch.
        return dateFormat.format(new Date(timestamp * 1000));
    }

    /**
     * 获取当天零点的时间戳
     */
    public static long getDayStartMillis(Context context) {
        Calendar c = Calendar.getInstance();
        int min = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        c.clear();
        //需要抹去的min、second的秒数
        int erase = 60 * 60 * hour + 60 * min + s;
        return System.currentTimeMillis() - erase * 1000;
    }

}
