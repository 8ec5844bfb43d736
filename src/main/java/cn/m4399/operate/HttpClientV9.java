/*
 * Blocking form POST over HttpURLConnection. It sets the headers, writes the encoded params, reads
 * the whole reply into memory (the error body for 4xx and 5xx), and returns it as an HttpResponse
 * carrying the status and message.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * {@link BlockingHttpClient} over HttpURLConnection: posts the form and wraps the answer, read as UTF-8, as an HttpResponse.
 */
class HttpClientV9 extends BlockingHttpClient {
    @Override
    public HttpResponse execute(String url, Map<String, String> headers, Map<String, String> params)
            throws IOException {
        this.params = params;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Twenty seconds each for connecting and for reading.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        byte[] body = encodeParams();
        // Output must be enabled before getOutputStream(). The stream is opened even with no body,
        // so a null body still sends an empty POST.
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        if (body != null) {
            out.write(body);
        }
        out.close();
        int status = conn.getResponseCode();
        // Uses the error stream for status 400 and up. That stream can be null, in which case the
        // loop below is skipped and the body is empty.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        if (in != null) {
            in.close();
        }
        conn.disconnect();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
        // The bytes are decoded as UTF-8 and then re-encoded, so input that is not valid UTF-8
        // does not survive byte for byte.
        response.setEntity(new StringEntity(bytes.toString("UTF-8"), "UTF-8"));
        return response;
    }
}
