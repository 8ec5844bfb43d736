/*
 * Mutable marker holding a single id; withId stores it and returns the same instance for chaining,
 * and id() gives null until it is set.
 */
package cn.m4399.operate.control.onekey.api;

/**
 * <strong>接入方</strong> 标记
 */
public final class Client {
    private String id;

    /**
     * @return 标记 ID
     */
    public String id () {
        return id;
    }

    public Client withId(String id) {
        this.id = id;
        return this;
    }
}
