/*
 * Value object for an API answer; the JSONObject constructor derives success from the code, and
 * getData casts the stored data to whatever type the caller asks for.
 */
package cn.m4399.operate;

/**
 * 接口调用结果：结果码、是否成功、提示信息与数据。
 */
public class ApiResult {
    private final int code;
    private final boolean success;
    private final String message;
    private final Object data;

    public ApiResult(int code, org.json.JSONObject data, String message) {
        // Success means code 0, e.g. code 0 gives success and code 1 gives failure, with the data
        // kept in both cases.
        this(code, code == 0, message, data);
    }

    public ApiResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public ApiResult(int code, boolean success, String message, Object data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same value as getMessage.
     */
    public String getTips() {
        return message;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // Unchecked: a wrong T fails with ClassCastException only where the caller assigns the
        // value.
        return (T) data;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
