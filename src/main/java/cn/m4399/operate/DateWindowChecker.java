/*
 * Decides whether the current time falls inside a date window. It checks the range returned by
 * DateRangeProvider first and then the built-in list, and returns true if either matches. Each
 * range is the text "start&end" with yyyy-MM-dd dates, and covers the start day from 00:00:00
 * through the end day at 23:59:59. The end is pushed later by a random 0 to 86399 seconds, drawn
 * once per list, so the two lists get different delays and results near the end of a window can
 * change from call to call.
 */
package cn.m4399.operate;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DateWindowChecker {
    public static boolean isWithinWindow(Context context) {
        List<String> dates = new ArrayList<String>();
        dates.add(DateRangeProvider.getDateRange(context));
        return (isInDateRanges(dates) || isInDateRanges(new BuiltinDateRanges()));
    }

    private static boolean isInDateRanges(List<String> timeRanges) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);

        // 结束时间随机延后 0 ~ 24 小时
        int random = (int) (Math.random() * 24 * 60 * 60) * 1;
        try {
            for (String s : timeRanges) {
                String[] range = s.split("&");
                // Entries that do not split into exactly two parts are skipped.
                if (range != null && range.length == 2) {
                    Date now = new Date();
                    Date min = format.parse(range[0] + " 00:00:00");
                    Date max = format.parse(range[1] + " 23:59:59");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(max);
                    calendar.add(Calendar.SECOND, random);
                    max = calendar.getTime();
                    if (now.after(min) && now.before(max)) return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
