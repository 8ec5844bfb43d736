/*
 * Routes calls on an interface proxy: methods declared by Object run on this handler, and every
 * other method goes to ProxyHandler together with the service interface.
 */
package cn.m4399.operate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** 接口代理的方法调用：Object 的方法在本地处理，其余交给 ProxyHandler 发往网关。 */
final class ApiInvocationHandler implements InvocationHandler {
    private final Class<?> service;
    private final ProxyHandler handler;

    ApiInvocationHandler(ConfigSource client, Class<?> service, ProxyHandler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // Invoked on the handler itself, so toString, hashCode and equals answer for this
            // handler and never reach ProxyHandler.
            return method.invoke(this, args);
        }
        return handler.invoke(service, method, args);
    }
}
