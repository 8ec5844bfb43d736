/*
 * True for primitives, String, Boolean, Character and every Number subclass, such as Integer or
 * BigDecimal.
 */
package cn.m4399.operate;

/** JSON 能直接表示的类型。 */
public final class JsonTypes {
    public static boolean isBasicType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Boolean.class || type == Character.class
                || Number.class.isAssignableFrom(type);
    }
}
