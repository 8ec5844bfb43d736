/*
 * Single-method contract for sending a JSON error log and reporting whether it succeeded.
 */
package cn.m4399.operate;

/** 错误日志的提交者：提交成功返回 true。 */
public interface ErrorReporter {
    boolean report(String json);
}
