/*
 * Uploads cashier statistics off the caller's thread, first retrying any record left in
 * preferences and then sending the new content. The stored record is removed only when its upload
 * returns non-null. Only an IOException on the new content saves it for the next run, and it
 * replaces any record still stored. All other errors are swallowed, so run never throws.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

final class CashierStatisticsTask implements Runnable {
    final Context context;
    final String content;

    CashierStatisticsTask(Context context, String content) {
        this.context = context;
        this.content = content;
    }

    @Override
    public final void run() {
        StatsUploader uploader = new StatsUploader();
        try {
            String last = PrefsHelper.getString(context, "alipay_cashier_statistic_record", null);
            if (!TextUtils.isEmpty(last) && uploader.upload(context, last) != null) {
                PrefsHelper.remove(context, "alipay_cashier_statistic_record");
            }
        } catch (Throwable ignored) {
        }

        try {
            if (!TextUtils.isEmpty(content))
                uploader.upload(context, content);
        } catch (IOException e) {
            // 网络失败时保存，下次再上报
            PrefsHelper.putString(context, "alipay_cashier_statistic_record", content);
        } catch (Throwable ignored) {
        }
    }
}
