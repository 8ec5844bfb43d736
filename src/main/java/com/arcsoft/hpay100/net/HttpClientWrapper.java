/*
 * Builds and owns one DefaultHttpClient configured with connect and read timeouts, redirect
 * handling and an optional proxy. GET and POST calls are forwarded to HttpExecutor together with
 * that client. Callers pick a static factory, issue requests, then call shutdown to release the
 * client's connections.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;

import com.arcsoft.hpay100.utils.NetworkUtils;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientWrapper {
	
	private DefaultHttpClient httpClient;
	
	/**
	 * Timeouts are in milliseconds, as HttpConnectionParams expects, so the factories' 20000 and
	 * 30000 mean 20 s to connect and 30 s of socket inactivity.
	 */
	private HttpClientWrapper(Context _context,int conTimeOut,int readTimeOut,boolean handleRedirects,boolean useSock){
		 HttpParams params = new BasicHttpParams(); 
		 HttpConnectionParams.setConnectionTimeout(params, conTimeOut); 
		 HttpConnectionParams.setSoTimeout(params,readTimeOut);
		 // When false, a 301 or 302 response is returned to the caller as is instead of being
		 // followed.
		 params.setBooleanParameter("http.protocol.handle-redirects", handleRedirects);
		 httpClient = new DefaultHttpClient(params);
		 
		 // On a WAP connection, route requests through the carrier gateway proxy
		 if(useSock&&NetworkUtils.isWapNetwork(_context)){
			 HttpHost iphost =  new HttpHost("10.0.0.172",80);
			 httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, iphost); 
		 }
		 
	}
	
	public static HttpClientWrapper create(Context _context, int conTimeOut,int readTimeOut){
		 return new HttpClientWrapper(_context,conTimeOut,readTimeOut, false,false);
	}
	
	public static HttpClientWrapper create(Context _context){
		 // Defaults are a 20 s connect timeout, a 30 s read timeout, redirects not followed and no
		 // proxy.
		 return create(_context, 20000, 30000);
	}
	
	public static HttpClientWrapper createWithRedirects(Context _context,boolean handleRedirects){
		 return new HttpClientWrapper(_context,20000,30000, handleRedirects,false);
	}
	
	public static HttpClientWrapper createWithProxy(Context _context,int conTimeOut,int readTimeOut, boolean useSock){
		 return new HttpClientWrapper(_context,conTimeOut,readTimeOut, false, useSock);
	}
	
	public HttpResult getForm(Context context, String url,Map headers,Map params,String encoding){
        return HttpExecutor.get(context, url, headers, params,encoding,httpClient);
    }
	
	public HttpResult getFormRedirect(Context context, String url,Map headers,Map params,String encoding,boolean containRedirect){
        return HttpExecutor.get(context, url, headers, params,encoding,httpClient,containRedirect);
    }
    
    
    public HttpResult postForm(Context context, String url,Map headers,Map params,String encoding){
        return HttpExecutor.post(context, url, headers, params,encoding,httpClient);
    }
    
    public HttpResult postFormRedirect(Context context, String url,Map headers,Map params,String encoding,boolean containRedirect){
        return HttpExecutor.post(context, url, headers, params,encoding,httpClient,containRedirect);
    }

	
	public HttpResult sendParams(Context context, String url,Map headers,Map params){
        // Same as postForm but with the encoding fixed to UTF-8.
        return HttpExecutor.post(context, url, headers, params, "UTF-8", httpClient);
    }
	
	public HttpResult sendBody(Context context, String url,Map headers,String body){
        return HttpExecutor.postBody(context,url,headers, body);
    }
    
    public void shutdown() {
        // Once shut down, this client's connection manager cannot serve further requests, so
        // callers create a new wrapper instead.
        if (httpClient != null) {
        	httpClient.getConnectionManager().shutdown();
        }
    }

	
}
