/*
 * Holds one HTTP response: its status code, headers keyed by name, entity and redirect location,
 * plus the request, URL and parameters that produced it. The body is read on demand from the
 * entity and decoded as text.
 */
package com.arcsoft.hpay100.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpResult{

    private int statusCode;
    private HashMap headerMap;
    private HttpEntity entity;
    private String url;
    private String redirectLocation;
    private HttpUriRequest request;
    private Map params;
    
    public void setRequest(HttpUriRequest request) {
        this.request = request;
    }
    
    public HttpUriRequest getRequest() {
        return request;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public Map getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setRedirectLocation(String redirectLocation) {
        this.redirectLocation = redirectLocation;
    }

    
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Each header is stored under its name, so for duplicate names such as several Set-Cookie
     * headers only the last one is kept. The array must not be null.
     */
    public void setHeaders(Header[] headers) {
        this.headerMap = new HashMap();
        for (Header header : headers) {
            this.headerMap.put(header.getName(), header);
        }
    }

    public HashMap getHeaders() {
        return this.headerMap;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public HttpEntity getEntity() {
        return this.entity;
    }

    /**
     * Reads the whole entity into a string, with EntityUtils using the charset from the
     * Content-Type header when present and falling back to the given encoding. Any failure,
     * including a null entity, is printed and null is returned. A streamed entity can be consumed
     * only once, so read it a single time.
     */
    public String readContent(String encoding) {
        String content = null;
        try {
            content = EntityUtils.toString(this.entity, encoding);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return (content);
    }

    public String getText() {
        return this.readContent("UTF-8");
    }


    public String getRedirectLocation() {
        return redirectLocation;
    }

}
