package cn.m4399.operate;

/**
 * RPC exception with field of error code {@code code}.
 */
public class RpcException extends RuntimeException {

  // RPC error code
  private int code;

  // Error detail.
  private String detail;

  /**
   * @param code    The code with the error.
   * @param message The error message.
   */
  public RpcException(Integer code, String message) {
    super(buildMessage(code, message));

    this.code = code;
  }

  public RpcException(Integer code, String message, Throwable throwable) {
    super(buildMessage(code, message), throwable);

    this.code = code;
  }

  private static String buildMessage(Integer code, String message) {
    StringBuilder msg = new StringBuilder();
    msg.append("RPCException: ");
    if (null != code) {
      msg.append("[").append(code).append("]");
    }
    msg.append(" : ");
    if (null != message) {
      msg.append(message);
    }
    return msg.toString();
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }
}
