/*
 * Exception for HTTP transport failures that keeps the status code and the raw message apart from
 * the formatted text given to Exception.
 */
package cn.m4399.operate;

public class HttpException extends Exception {

    private int code;

    private String message;

    public HttpException(Integer statusCode, String message) {
        super(buildMessage(statusCode, message));
        // A null status is stored as 0.
        this.code = statusCode == null ? 0 : statusCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * Code 404 with message "Not Found" gives "Http Transport error[404] : Not Found"; a null code
     * drops the bracket part, and a null message leaves a trailing " : ".
     */
    private static String buildMessage(Integer code, String message) {
        StringBuilder builder = new StringBuilder("Http Transport error");

        if (code != null) {
            builder.append("[").append(code).append("]");
        }

        if (message != null) {
            builder.append(" : ").append(message);
        } else {
            builder.append(" : ");
        }

        return builder.toString();
    }
}
