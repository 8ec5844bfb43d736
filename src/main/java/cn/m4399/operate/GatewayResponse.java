/*
 * Holds a reply body; HttpRequestBuilder fills content, and a null content makes getResult return
 * null.
 */
package cn.m4399.operate;

import java.nio.charset.Charset;

/** 网关请求的应答：应答体，getResult() 为其文本。 */
public class GatewayResponse {
    protected byte[] content;

    public Object getResult() {
        return content == null ? null : new String(content, Charset.forName("UTF-8"));
    }
}
