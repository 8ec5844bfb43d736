/*
 * Stand-in for part of the HPay SDK (a carrier-billing SDK that can't be had here); the project bundles
 * its com.arcsoft.hpay100.net helpers, which call these. Only the members they call.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs one request on the given Apache client and keeps its answer in an HttpResult. */
public class HttpExecutor {

    public static HttpResult get(Context context, String url, Map headers, Map params, String encoding,
                                 DefaultHttpClient client) {
        return get(context, url, headers, params, encoding, client, false);
    }

    public static HttpResult get(Context context, String url, Map headers, Map params, String encoding,
                                 DefaultHttpClient client, boolean containRedirect) {
        StringBuilder full = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            try {
                String sep = url.contains("?") ? "&" : "?";
                for (Object key : params.keySet()) {
                    full.append(sep).append(URLEncoder.encode(String.valueOf(key), encoding)).append('=')
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), encoding));
                    sep = "&";
                }
            } catch (Exception e) {
                return null;
            }
        }
        return execute(new HttpGet(full.toString()), headers, params, client, containRedirect);
    }

    public static HttpResult post(Context context, String url, Map headers, Map params, String encoding,
                                  DefaultHttpClient client) {
        return post(context, url, headers, params, encoding, client, false);
    }

    public static HttpResult post(Context context, String url, Map headers, Map params, String encoding,
                                  DefaultHttpClient client, boolean containRedirect) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs(params), encoding));
        } catch (Exception e) {
            return null;
        }
        return execute(post, headers, params, client, containRedirect);
    }

    public static HttpResult postParams(Context context, String url, Map headers, Map params) {
        return post(context, url, headers, params, "UTF-8", new DefaultHttpClient());
    }

    public static HttpResult postBody(Context context, String url, Map headers, String body) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new StringEntity(body == null ? "" : body, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
        return execute(post, headers, null, new DefaultHttpClient(), false);
    }

    private static List<NameValuePair> pairs(Map params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Object key : params.keySet()) {
                pairs.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(params.get(key))));
            }
        }
        return pairs;
    }

    private static HttpResult execute(HttpUriRequest request, Map headers, Map params, DefaultHttpClient client,
                                      boolean containRedirect) {
        if (headers != null) {
            for (Object key : headers.keySet()) request.addHeader(String.valueOf(key), String.valueOf(headers.get(key)));
        }
        try {
            HttpResponse response = client.execute(request);
            HttpResult result = new HttpResult();
            result.setRequest(request);
            result.setUrl(request.getURI().toString());
            result.setParams(params);
            result.setStatusCode(response.getStatusLine().getStatusCode());
            result.setHeaders(response.getAllHeaders());
            if (containRedirect && response.getFirstHeader("Location") != null) {
                result.setRedirectLocation(response.getFirstHeader("Location").getValue());
            }
            if (response.getEntity() != null) result.setEntity(new BufferedHttpEntity(response.getEntity()));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
