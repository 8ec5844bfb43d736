/*
 * Implementations return an object implementing the given service interface, bound to a
 * ResponseHolder.
 */
package cn.m4399.operate;

/**
 * Api 工厂，创建接口的实现类。
 */
public abstract class ApiCreator {

    public abstract <T> T create(Class<T> service, ResponseHolder handler);
}
