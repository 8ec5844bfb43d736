/*
 * Posts one batch of statistics through the uploader's shared HTTP connection, storing the reply
 * body on it for getResult, or null on failure.
 */
package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** 用上传者的连接提交一组统计数据，应答（非 200 为 null）记在连接上。 */
final class StatsSender {
    private final StatsUploader.Client client;

    StatsSender(StatsUploader.Client client) {
        this.client = client;
    }

    String post(Map<String, String> data) throws IOException {
        HttpResponse response = client.http.execute(StatsUploader.URL, new HashMap<String, String>(), data);
        // Only status 200 keeps a body; any other status stores null.
        client.answer = response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity()) : null;
        return client.answer;
    }

    @SuppressWarnings("unchecked")
    void send(Map data) {
        try {
            post(data);
        } catch (IOException e) {
            client.answer = null;
            Logger.debug("stats upload failed: %s", e);
        }
    }
}
