/*
 * Reads the stored date range from preferences, yielding an empty string when none is saved.
 */
package cn.m4399.operate;

import android.content.Context;

/** 保存在本机的日期范围（"yyyy-MM-dd&yyyy-MM-dd"，键 date_range），没有时为空。 */
final class DateRangeProvider {
    static String getDateRange(Context context) {
        return PrefsHelper.getString(context, "date_range", "");
    }
}
