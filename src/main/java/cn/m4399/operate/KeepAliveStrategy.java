/*
 * Keeps every pooled HTTP connection alive for 3 minutes (180000 ms), whatever the response or
 * context. The constructor argument is not read.
 */
package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

    KeepAliveStrategy(ClientConfig2 config) {
    }

    @Override
    public final long getKeepAliveDuration(HttpResponse response,
                                           HttpContext context) {
        return 3 * 60 * 1000;
    }
}
