/*
 * Converts a parsed JSON value to a requested type, with canHandle telling whether a class is
 * supported.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

public interface JsonConverter {
    Object deserialize(Object o, Type type);

    boolean canHandle(Class<?> cls);
}
