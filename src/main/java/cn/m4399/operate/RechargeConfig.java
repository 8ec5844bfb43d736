/*
 * Holds the status value from pay_config; RechargeConfigLoader.load sets it, and it stays 0 until
 * a config has been loaded.
 */
package cn.m4399.operate;

/**
 * pay_config 的总状态：-1 时推荐渠道不可用。
 */
public class RechargeConfig {
    private static final RechargeConfig instance = new RechargeConfig();
    private int status;

    public static RechargeConfig getInstance() {
        return instance;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }
}
