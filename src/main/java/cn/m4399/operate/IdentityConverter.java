/*
 * Leaves basic JSON-type values unchanged in both directions: convert and deserialize return their
 * input as is, and deserialize ignores the declared type. canHandle() limits this to the types
 * JsonTypes.isBasicType accepts.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/** Any value is not converted. Directly use original value. */
public final class IdentityConverter
        implements JsonConverter, JsonDeserializer {
    @Override
    public final boolean canHandle(final Class<?> type) {
        return JsonTypes.isBasicType(type);
    }

    @Override
    public final Object convert(final Object value) {
        return value;
    }

    @Override
    public final Object deserialize(Object value, Type declaredType) {
        return value;
    }
}
