/*
 * Static one-shot helpers that each create a fresh HttpClientWrapper, send a single GET or POST,
 * and return the response body or a redirect target as a string. Every method first checks that a
 * network is available, then logs the URL and result. Any exception is printed and swallowed, and
 * the client is shut down in finally so no connections outlive the call. The return value is null
 * when there is no network, when the request throws, or when no result comes back.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;

import com.arcsoft.hpay100.utils.LogUtils;
import com.arcsoft.hpay100.utils.NetworkUtils;

import java.util.Map;

public class HttpRequestHelper {
	
	public static String postBody(Context context,String _url,String _body){
 	   // Stays null on every failure path, so callers must treat null as no response.
 	   String ret_result = null;
 	   HttpClientWrapper _client = null;
 	   LogUtils.debug("dalongTest", "http post request url:" + _url);
 	   if(NetworkUtils.isNetworkAvailable(context)){
 		   try {
 			   // Default client with a 20 s connect timeout, a 30 s read timeout, redirects not
 			   // followed and no proxy.
 			   _client = HttpClientWrapper.create(context);
 			   // No extra headers are passed.
 			   HttpResult _res = _client.sendBody(context, _url, null, _body);
        if(_res!=null){
          ret_result = _res.getText();
        }
        LogUtils.debug("dalongTest", "http request result:" + ret_result);
       } catch (Exception e) {
         e.printStackTrace();
       } finally{
         // _client is still null if create threw, hence the check before shutdown.
         if(_client!=null){
        	 _client.shutdown();
    		}
       }
 	   }else{
         // Without a network no client is created and null is returned.
         LogUtils.debug("dalongTest", "net error");
 	   }
 	   return ret_result;		
	}
	
	public static String postForm(Context context,String _url, Map _params){
	   String ret_result = null;
	   HttpClientWrapper _client = null;
	   LogUtils.debug("dalongTest", "http post request url:" + _url);
	   if(NetworkUtils.isNetworkAvailable(context)){
		   try {
			   _client = HttpClientWrapper.create(context);
			   // utf-8 is passed as the parameter encoding, and no headers are sent.
			   HttpResult _res = _client.postForm(context, _url, null, _params, "utf-8");
		       if(_res!=null){
		         ret_result = _res.getText();
		       }
		       LogUtils.debug("dalongTest", "http request result:" + ret_result);
		      } catch (Exception e) {
		        e.printStackTrace();
		      } finally{
		          if(_client!=null){
		        	 _client.shutdown();
		    		}
		      }
	   }else{
         LogUtils.debug("dalongTest", "net error");
	   }
    return ret_result;
	}
	
	// 加入超时设置
	public static String postFormTimeout(Context context, String _url, Map _params, int conTimeOut, int readTimeOut){
		   // Same flow as postForm but with caller-supplied timeouts in milliseconds; for example,
		   // 5000 and 10000 give a 5 s connect limit and a 10 s read limit.
		   String ret_result = null;
		   HttpClientWrapper _client = null;
		   LogUtils.debug("dalongTest", "http post2 request url:" + _url);
		   LogUtils.debug("dalongTest", "http post2 conTimeOut:" + conTimeOut);
            LogUtils.debug("dalongTest", "http post2 readTimeOut:" + readTimeOut);
            
		   if(NetworkUtils.isNetworkAvailable(context)){
			   try {
				    _client = HttpClientWrapper.create(context, conTimeOut, readTimeOut);
				    // sendParams posts with UTF-8 encoding and no headers.
				    HttpResult _res = _client.sendParams(context,_url, null, _params);
			        if(_res!=null){
			          ret_result = _res.getText();
			        }
				   LogUtils.debug("dalongTest", "http request2 result:" + ret_result);
				      } catch (Exception e) {
				        e.printStackTrace();
				      } finally{
				          if(_client!=null){
				        	 _client.shutdown();
				    		}
				      }
		   }else{
	         LogUtils.debug("dalongTest", "net error-------------");
		   }
           return ret_result;
	}
	
   	/**
   	 * Returns the body text whatever the status code, and containRedirect is only passed through
   	 * to the executor.
   	 */
   	public static String postFormFlag(Context context,String _url, Map _params,boolean containRedirect){
 	   String ret_result = null;
 	   HttpClientWrapper _client = null;
 	   LogUtils.debug("dalongTest", "http post request url:" + _url);
 	   if(NetworkUtils.isNetworkAvailable(context)){
 		   try {
 			   _client = HttpClientWrapper.create(context);
 			   HttpResult _res = _client.postFormRedirect(context, _url, null, _params, "utf-8", containRedirect);
 		       if(_res!=null){
 		         ret_result = _res.getText();
 		       }
 		       LogUtils.debug("dalongTest", "http request result:" + ret_result);
 		      } catch (Exception e) {
 		        e.printStackTrace();
 		      } finally{
 		          if(_client!=null){
 		        	 _client.shutdown();
 		    		}
 		      }
 	   }else{
          LogUtils.debug("dalongTest", "net error");
 	   }
 	   return ret_result;
 	   
    }

    /**
     * The only helper that can route through the WAP proxy, because createWithProxy applies it
     * when useSock is true and the network is WAP. Both timeouts are given in milliseconds.
     */
    public static String getWithTimeout(Context context, String _url, Map _params, boolean containRedirect, int conTimeOut, int readTimeOut, boolean useSock){
    	String ret_result = null;
    	HttpClientWrapper _client = null;
    	LogUtils.debug("dalongTest", "http get request url:" + _url);
    	if(NetworkUtils.isNetworkAvailable(context)){
    		try {
    			_client = HttpClientWrapper.createWithProxy(context, conTimeOut, readTimeOut, useSock);
    			HttpResult _res = _client.getFormRedirect(context, _url, null, _params, "utf-8", containRedirect);
    			if(_res!=null){
    				ret_result = _res.getText();
    			}
    			LogUtils.debug("dalongTest", "http request result:" + ret_result);
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally{
    			if(_client!=null){
    				_client.shutdown();
    			}
    		}
    	}else{
    		LogUtils.debug("dalongTest", "net error");
    	}
    	return ret_result;
    	
    }
	
	/**
	 * Behaves like postForm, sending the parameters through sendParams with UTF-8 and the default
	 * 20 s and 30 s timeouts.
	 */
	public static String postFormAlt(Context context,String _url, Map _params){
	   String ret_result = null;
	   HttpClientWrapper _client = null;
	   LogUtils.debug("dalongTest", "http post2 request url:" + _url);
	   if(NetworkUtils.isNetworkAvailable(context)){
		   try {
			   _client = HttpClientWrapper.create(context);
			   HttpResult _res = _client.sendParams(context, _url, null, _params);
		       if(_res!=null){
		         ret_result = _res.getText();
		       }
		       LogUtils.debug("dalongTest", "http request2 result:" + ret_result);
		      } catch (Exception e) {
		        e.printStackTrace();
		      } finally{
		          if(_client!=null){
		        	 _client.shutdown();
		    		}
		      }
	   }else{
         LogUtils.debug("dalongTest", "net error");
	   }
	   return ret_result;
	}
	
	/**
	 * Since this client does not follow redirects, a 301 or 302 reaches this code and its location
	 * is returned instead of a body.
	 */
	public static String postFormRedirect(Context context,String _url, Map _params, boolean containRedirect){
		String ret_result = null;
    	HttpClientWrapper _client = null;
    	LogUtils.debug("dalongTest", "http postContainRedirect request url:" + _url);
    	if(NetworkUtils.isNetworkAvailable(context)){
    		try {
    			_client = HttpClientWrapper.create(context);
    			HttpResult _res = _client.postFormRedirect(context, _url, null, _params, "utf-8", containRedirect);
    			if(_res!=null){
    				int code_status = _res.getStatusCode();
    				// A 200 yields the body and a 301 or 302 yields the redirect location; any
    				// other status, such as 404, leaves the result null.
    				if(code_status==200){
    					ret_result = _res.getText();
    				}else if(code_status==301 || code_status==302){
    					ret_result = _res.getRedirectLocation();
    				}
    			}
    			LogUtils.debug("dalongTest", "http request result:" + ret_result);
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally{
    			if(_client!=null){
    				_client.shutdown();
    			}
    		}
    	}else{
    		LogUtils.debug("dalongTest", "net error");
    	}
    	return ret_result;
	}
	
   	/**
   	 * Simple GET with utf-8 parameters and default timeouts, returning the body whatever the
   	 * status code.
   	 */
   	public static String getForm(Context context,String _url, Map _params){
   	   String ret_result = null;
   	   HttpClientWrapper _client = null;
   	   LogUtils.debug("dalongTest", "http get request url:" + _url);
   	   if(NetworkUtils.isNetworkAvailable(context)){
		   try {
			   _client = HttpClientWrapper.create(context);
			   HttpResult _res = _client.getForm(context, _url, null, _params, "utf-8");
			   if(_res!=null){
			     ret_result = _res.getText();
			   }
			   LogUtils.debug("dalongTest", "http request result:" + ret_result);
			 } catch (Exception e) {
			    e.printStackTrace();
			 } finally{
			       if(_client!=null){
			  			_client.shutdown();
			  		}
			 }
	   }else{
         LogUtils.debug("dalongTest", "net error");
	   }
       return ret_result;
	}
	
   	/**
   	 * Like getForm but passes containRedirect on, and the status code is not checked.
   	 */
   	public static String getFormFlag(Context context,String _url, Map _params,boolean containRedirect){
   	   String ret_result = null;
   	   HttpClientWrapper _client = null;
   	   LogUtils.debug("dalongTest", "http get request url:" + _url);
   	   if(NetworkUtils.isNetworkAvailable(context)){
	       try {
		     _client = HttpClientWrapper.create(context);
		     HttpResult _res = _client.getFormRedirect(context, _url, null, _params, "utf-8", containRedirect);
		     if(_res!=null){
		       ret_result = _res.getText();
		     }
		     LogUtils.debug("dalongTest", "http request result:" + ret_result);
		    } catch (Exception e) {
		      e.printStackTrace();
		    } finally{
		          if(_client!=null){
		 			_client.shutdown();
		 		}
		    }
	   }else{
         LogUtils.debug("dalongTest", "net error");
	   }
       return ret_result;
	}

	/**
	 * GET counterpart of postFormRedirect: a 302 response returns the stored redirect location,
	 * while a 500 returns null.
	 */
	public static String getFormRedirect(Context context,String _url, Map _params,boolean containRedirect){
		String ret_result = null;
		HttpClientWrapper _client = null;
		LogUtils.debug("dalongTest", "http getContainRedirect request url:" + _url);
		if(NetworkUtils.isNetworkAvailable(context)){
			try {
				_client = HttpClientWrapper.create(context);
				HttpResult _res = _client.getFormRedirect(context, _url, null, _params, "utf-8", containRedirect);
				if(_res!=null){
					int code_status = _res.getStatusCode();
					if(code_status==200){
						ret_result = _res.getText();
					}else if(code_status==301 || code_status==302){
						ret_result = _res.getRedirectLocation();
					}
				}
				LogUtils.debug("dalongTest", "http request result:" + ret_result);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(_client!=null){
					_client.shutdown();
				}
			}
		}else{
         LogUtils.debug("dalongTest", "net error");
		}
		return ret_result;
	}
	
}
