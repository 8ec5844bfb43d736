/*
 * Blocking HTTP client whose transport comes from create(): HttpClientV9 on API 9 and later,
 * HttpClientLegacy otherwise. getJson() calls the subclass's execute() and parses a 200 body as
 * JSON. encodeParams() and contentType() are protected helpers that produce a UTF-8 form body and
 * its matching header.
 */
package cn.m4399.operate;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BlockingHttpClient {
    /**
     * Read only by encodeParams(), and separate from execute()'s params argument, so encoding
     * yields null unless this field is filled.
     */
    protected Map<String, String> params;

    private Map<String, String> getParams() {
        return params;
    }

    public static BlockingHttpClient create() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new HttpClientV9() : new HttpClientLegacy();
    }

    public abstract HttpResponse execute(
            String url, Map<String, String> headers, Map<String, String> params)
            throws IOException;

    public JSONObject getJson(String url) {
        return getJson(url, null);
    }

    protected String contentType() {
        return String.format("application/x-www-form-urlencoded; charset=%s", charset());
    }

    /**
     * Returns null when execute() yields null, when the status is not 200, or when I/O, entity or
     * JSON parsing fails; those exceptions are printed, not rethrown.
     */
    public JSONObject getJson(String url, Map<String, String> data) {
        JSONObject json = null;

        try {
            HttpResponse response = execute(url, new HashMap<String, String>(), data);
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    String responseBody = EntityUtils.toString(httpEntity);

                    json = new JSONObject(responseBody);
                } else {
                    Logger.warn("Http request error with statusCode: " + statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Gives null, not an empty array, for a null or empty map.
     */
    protected byte[] encodeParams() {
        Map<String, String> params = getParams();
        if ((params != null) && (params.size() > 0)) {
            return encodeForm(params, charset());
        }

        return null;
    }

    /**
     * Each pair is URL-encoded and followed by '&', e.g. {name: "a b"} becomes "name=a+b&"; a null
     * key or value throws NullPointerException.
     */
    private byte[] encodeForm(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = URLEncoder.encode(entry.getKey(), paramsEncoding);
                String val = URLEncoder.encode(entry.getValue(), paramsEncoding);

                encodedParams.append(key);
                encodedParams.append('=');
                encodedParams.append(val);
                encodedParams.append('&');
            }

            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Shared by the form encoding and contentType(), so the body and the header name the same
     * charset.
     */
    private String charset() {
        return "UTF-8";
    }
}
