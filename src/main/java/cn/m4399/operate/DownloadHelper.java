/*
 * Opens a URL with an ACTION_VIEW intent; the NEW_TASK flag lets a non-activity context start it.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 网页中的下载交给系统浏览器处理
 */
public class DownloadHelper {
    public static void download(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
