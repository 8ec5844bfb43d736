/*
 * The setters gather state that call() reads once. call() appends the params as a query string,
 * writes the body (gzipped if asked), and returns the bytes of a 200 reply. Because it is a
 * Callable, an instance can be submitted to EXECUTOR or to any ExecutorService.
 */
package cn.m4399.operate;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * 一次网关请求：地址、请求体、查询参数与头。call() 以 POST 发出，应答体放进 GatewayResponse，非 200 抛 HttpException。
 */
public class HttpRequestBuilder implements Callable<GatewayResponse> {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final String url;
    /**
     * LinkedHashMap keeps the query in addParam order; adding a key again replaces its value in
     * its original place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Header> headers = new ArrayList<Header>();
    private byte[] data;
    private String contentType;
    private boolean gzip;

    public HttpRequestBuilder(String url) {
        this.url = url;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    @Override
    public GatewayResponse call() throws IOException, HttpException {
        StringBuilder target = new StringBuilder(url);
        for (Map.Entry<String, String> p : params.entrySet()) {
            target.append(target.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Only the body is compressed; this header tells the server so.
        if (gzip) {
            conn.setRequestProperty("Content-Encoding", "gzip");
        }
        for (Header h : headers) {
            conn.setRequestProperty(h.getName(), h.getValue());
        }
        OutputStream out = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream();
        if (data != null) {
            out.write(data);
        }
        // Closing flushes the stream and, with gzip, writes the trailer, so the full compressed
        // body is sent before the response is requested.
        out.close();
        try {
            // Any code other than 200, including other 2xx codes, becomes an HttpException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpException(conn.getResponseCode(), conn.getResponseMessage());
            }
            GatewayResponse response = new GatewayResponse();
            // Length -1 marks the length as unknown, so the whole stream is read to its end.
            response.content = EntityUtils.toByteArray(new InputStreamEntity(conn.getInputStream(), -1));
            return response;
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public String toString() {
        // Leaves out the body and the headers.
        return "HttpRequestBuilder{url=" + url + ", params=" + params + ", gzip=" + gzip + "}";
    }
}
