/*
 * Outcome record carrying a numeric code, a success flag, a message and an optional data payload.
 * A message given as a string resource is resolved once, at construction, through AppContext.
 */
package cn.m4399.operate;

import android.content.Context;
import android.support.annotation.NonNull;

public class Result<Data> {

  /**
   * A shared success result with code 0 and no data.
   */
  public static final transient Result<Void> SUCCESS =
          new Result<>(0, true, "success");

  private final long code;
  private final boolean success;
  private final String message;
  /**
   * Not final: only the constructors that take a data argument set it, so the others leave it
   * null.
   */
  private transient Data data;

  public Result(long code, boolean success, String message) {
    this.code = code;
    this.message = message;
    this.success = success;
  }

  /**
   * Copies the code, message and flag but not the data, so the copy's getData returns null.
   */
  public Result(Result result) {
    this.code = result.code;
    this.message = result.message;
    this.success = result.success;
  }

  public Result(long code, boolean success, int messageRes) {
    this.code = code;
    this.success = success;

    Context context = AppContext.getContext();
    // Without an application context the resource cannot be resolved, so a fixed "Unknown error"
    // message is used instead.
    if (null != context) {
      this.message = context.getString(messageRes);
    } else {
      this.message = "Unknown error";
    }
  }

  public Result(long code, boolean success, String message, Data data) {
    this.code = code;
    this.message = message;
    this.success = success;
    this.data = data;
  }

  public Result(long code, boolean success,
                int messageRes, Data data) {
    this.code = code;
    this.success = success;

    Context context = AppContext.getContext();
    if (null != context) {
      this.message = context.getString(messageRes);
    } else {
      this.message = "Unknown error";
    }
    this.data = data;
  }

  public long getCode() {
    return code;
  }

  public final Data getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return success;
  }

  @Override
  public @NonNull
  String toString() {
    return "Result{" +
            "mCode=" + code +
            ", mMessage='" + message + '\'' +
            ", mSuccess=" + success +
            ", mData=" + data +
            '}';
  }
}
