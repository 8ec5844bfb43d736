/*
 * Counts retries against a fixed ceiling; callers check canRetry before calling recordRetry for
 * each attempt.
 */
package cn.m4399.operate.control.update;

/**
 * 重试计数器，用于 各错误状态 ，检查重试次数。
 */
public class RetryCounter {
    private final int maxRetries;
    private int retries;

    public RetryCounter() {
        this(20);
    }

    public RetryCounter(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean canRetry() {
        // The bound is inclusive. With the default of 20, the check passes while retries is 0
        // through 20, so 21 retries are allowed.
        return retries <= maxRetries;
    }

    public void recordRetry() {
        retries++;
    }
}
