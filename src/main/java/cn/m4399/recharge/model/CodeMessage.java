/*
 * Holds an integer result code together with its message text in public mutable fields.
 */
package cn.m4399.recharge.model;

public final class CodeMessage {
    public int code;
    public String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
