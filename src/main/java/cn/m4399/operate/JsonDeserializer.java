package cn.m4399.operate;

/** 把一个 JSON 值转换成目标值。 */
public interface JsonDeserializer {
    Object convert(Object value);
}
