package cn.m4399.operate;

/**
 * The wrapper of packet which holds the valid time of
 * the data retrieved.
 */
public final class BinaryPacket extends GatewayResponse {

  // The response code of the packet.
  private int code;
  // A label for the packet.
  private String label;
  // Times of the expired or start-valid.
  private long expiry, startTime;
  private PacketOwner owner;

  public BinaryPacket(PacketOwner owner, int code, String label, byte[] content) {
    this.owner = owner;
    this.code = code;
    this.label = label;
    this.content = content;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final void setExpiry(long expiry) {
    this.expiry = expiry;
  }

  public final void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public final PacketOwner getOwner() {
    return owner;
  }
}
