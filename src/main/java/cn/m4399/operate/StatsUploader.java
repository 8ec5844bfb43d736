/*
 * upload(data, callback) puts the upload on a background queue shared by all instances. The stored
 * answer is the most recent result of either path.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计数据的上传：upload(context, content) 同步提交一条（网络失败抛 IOException），
 * upload(data, callback) 排入后台队列由 StatsUploadTask 提交，完成后回调最近一次应答。
 */
public class StatsUploader {
    static final String URL = "https://stat.vendor.example/statistics";
    private static final TaskQueue QUEUE = new TaskQueue();
    /**
     * Each instance owns its HTTP client and last answer; StatsSender writes the answer on the
     * uploading thread.
     */
    final Client client = new Client();

    public interface Callback {
        void onComplete(String result);
    }

    static final class Client {
        final BlockingHttpClient http = BlockingHttpClient.create();
        /**
         * volatile so getResult on another thread sees the worker's latest write.
         */
        volatile String answer;
    }

    /**
     * Blocks until the server replies; the app's package name is sent alongside the content.
     */
    public String upload(Context context, String content) throws IOException {
        Map<String, String> data = new HashMap<String, String>();
        data.put("package", context.getPackageName());
        data.put("content", content);
        return new StatsSender(client).post(data);
    }

    public void upload(Map<String, String> data, Callback callback) {
        QUEUE.add(new StatsUploadTask(this, data, callback));
    }

    public String getResult() {
        return client.answer;
    }
}
