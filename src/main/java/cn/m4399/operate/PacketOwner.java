package cn.m4399.operate;

/** 数据包的归属方（BinaryPacket 记下它）。 */
public interface PacketOwner {
}
