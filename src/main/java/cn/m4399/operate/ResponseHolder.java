/*
 * Holds a request's URL, response headers and success flag; ApiCreator.create takes it as the
 * handler for an interface.
 */
package cn.m4399.operate;

import java.util.List;

import org.apache.http.Header;

/**
 * 请求的回调结果对象。
 * 
 */
public final class ResponseHolder {

	private String url;

	private List<Header> headers;

	private boolean success;

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final List<Header> getHeaders() {
		return headers;
	}

	public final boolean isSuccess() {
		return success;
	}
}
