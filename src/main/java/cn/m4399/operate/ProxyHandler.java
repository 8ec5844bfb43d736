/*
 * Carries out calls on a proxied interface. Each call gets an increasing id, its arguments are
 * encoded as a UTF-8 JSON array, and the call is passed to an ApiCallTask along with the factory's
 * client and the name service.method. That task's result is returned to the caller.
 */
package cn.m4399.operate;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** 代理接口的调用者：给每次调用编号，把参数作为 JSON 数组发给 ProxyFactory 的网关，返回结果。 */
final class ProxyHandler {
    private final ProxyFactory factory;
    /**
     * Shared by every call through this handler; incrementAndGet makes the first id 1, and each id
     * is unique even across threads.
     */
    private final AtomicInteger ids = new AtomicInteger();

    ProxyHandler(ProxyFactory factory) {
        this.factory = factory;
    }

    Object invoke(Class<?> service, Method method, Object[] args) {
        ConfigSource client = factory.getClient();
        // A no-argument method arrives with null args, which is sent as "[]".
        byte[] body = new JSONArray(Arrays.asList(args == null ? new Object[0] : args)).toString()
                .getBytes(Charset.forName("UTF-8"));
        // The call name is the interface's full class name, a dot and the method name, for example
        // "a.B" with method "c" gives "a.B.c". The call is made synchronously.
        return new ApiCallTask(client, method, ids.incrementAndGet(), service.getName() + "." + method.getName(),
                body, client.isEnabled()).call();
    }
}
