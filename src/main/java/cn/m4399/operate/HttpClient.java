package cn.m4399.operate;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The sdk's asynchronous http client: a default timeout and the sdk's User-Agent.
 */
public class HttpClient extends AsyncHttpClient {
    public HttpClient() {
        setTimeout(20000);
        setUserAgent("m4399OperateSDK/" + OperateCenter.getVersion() + " (Android "
                + android.os.Build.VERSION.RELEASE + ")");
    }
}
