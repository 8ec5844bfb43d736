/*
 * Sends one form POST through a fresh DefaultHttpClient on each call and returns the raw response,
 * whatever its status.
 */
package cn.m4399.operate;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * {@link BlockingHttpClient} over Apache's DefaultHttpClient (old Android versions).
 */
class HttpClientLegacy extends BlockingHttpClient {
    @Override
    public HttpResponse execute(String url, Map<String, String> headers, Map<String, String> params)
            throws IOException {
        // Set first, ahead of encodeParams() and contentType(), which take no arguments.
        this.params = params;
        HttpPost post = new HttpPost(url);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            post.addHeader(h.getKey(), h.getValue());
        }
        byte[] body = encodeParams();
        // When encodeParams() yields null, the POST goes out with no entity at all.
        if (body != null) {
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType(contentType());
            post.setEntity(entity);
        }
        return new DefaultHttpClient().execute(post);
    }
}
