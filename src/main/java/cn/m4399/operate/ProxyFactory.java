/*
 * Builds dynamic proxies for service interfaces. Every method call on a proxy goes to an
 * ApiInvocationHandler that holds the client, the interface and this factory's single
 * ProxyHandler.
 */
package cn.m4399.operate;

import java.lang.reflect.Proxy;

/**
 * 请求代理类，创建接口的动态代理。
 * 
 */
public final class ProxyFactory {

	private ProxyHandler handler;

	private ConfigSource client;

	public ProxyFactory(ConfigSource client) {
		this.client = client;
		handler = new ProxyHandler(this);
	}

	public final ConfigSource getClient() {
		return client;
	}

	@SuppressWarnings("unchecked")
	public final <T> T create(Class<T> service) {
		return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[] { service },
				new ApiInvocationHandler(client, service, handler));
	}

}
