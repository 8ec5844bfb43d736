/*
 * Describes one payment channel and its server config, and decides whether the channel can be used
 * now and whether an amount fits its limits. Availability depends on config.stat and the optional
 * start and end times. The amount check compares the amount with the largest number found in
 * allowMoney. The channel id is parsed from the channel name.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.TimeUtils;
import cn.m4399.operate.StringUtils;

/**
 * 支付渠道及其配置
 */
public class PayChannel {
    /**
     * 渠道名称，可解析为渠道ID
     */
    public String name;
    /**
     * 渠道ID，标识客户端要使用的渠道
     */
    public int type;
    /**
     * 该渠道是否开启
     */
    public boolean enabled;
    /**
     * 支付渠道配置，通过 allowMoney 控制渠道显示金额
     */
    public PayType config;

    /**
     * A channel made without arguments starts enabled; name, type and config stay unset until
     * assigned.
     */
    public PayChannel() {
        enabled = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean matchesPattern(String pattern) {
        // Uses config, so it must be set before calling.
        return StringUtils.matches(pattern, config.allowMoney);
    }

    @Override
    public String toString() {
        return "PayType: [" + type + ", " + name + ", " + enabled + ", " + config + "]";
    }

    /**
     * 检测该渠道是否在被允许的范围内
     *
     * @return 是否可用
     */
    public boolean isAvailable() {
        // 仅当 stat 为 0 且时间条件满足（或未设开始和结束时间）时可用，其余情况均不可用
        boolean isMatchTime = false;
        // Case by case: stat 1 gives false. stat 0 with both times checks that now is within the
        // range. stat 0 with only a start time uses TimeUtils.isAfterNow. stat 0 with neither time
        // gives true. stat 0 with only an end time gives false, and so does any stat other than 0
        // or 1.
        if (1 != config.stat) {
            if (0 == config.stat) {
                //如果设置了开始和结束时间，按开始时间到结束时间之间判断
                if (!StringUtils.isEmpty(config.startTime) && !StringUtils.isEmpty(config.endTime)) {
                    isMatchTime = TimeUtils.isWithinRange(config.startTime, config.endTime);
                } else if (!StringUtils.isEmpty(config.startTime) && StringUtils.isEmpty(config.endTime)) {
                    //如果 start_time 不为空，end_time 为空，只按 start_time 判断
                    isMatchTime = TimeUtils.isAfterNow(config.startTime);
                } else if (StringUtils.isEmpty(config.startTime) && StringUtils.isEmpty(config.endTime)) {
                    //未设开始和结束时间，不限时间
                    isMatchTime = true;
                }
            }
        } else {
            //stat = 1，表示不可支付
            isMatchTime = false;
        }
        return isMatchTime;
    }

    /**
     * @return 渠道不可用时只显示维护提示
     */
    public boolean needsInstruction() {
        // Exactly the opposite of isAvailable, so every channel that cannot be used shows the
        // maintenance notice.
        return !isAvailable();
    }

    public PayChannel(String name, PayType config) {
        this.name = name;
        // A name that is not a number gets type -1.
        this.type = StringUtils.toInt(this.name, -1);
        this.enabled = true;// 默认打开
        this.config = config;
    }

    public boolean isAmountAllowed(String amount) {
        String allowed = config.allowMoney;
        // A channel with no allowMoney accepts no amount.
        if (allowed == null) {
            return false;
        }

        // 根据最高金额来判断是否支持渠道
        // 格式为 [1,20,40,100] | [1-10,11-100]
        String[] segments = allowed.split(",|-");
        int maxAvailable = -1;
        int i = segments.length;
        while (i > 0) {
            int temp = StringUtils.toInt(segments[--i], 0);
            // Keeps the largest value. Starting at -1 means any parsed value of 0 or more replaces
            // it.
            maxAvailable = (maxAvailable <= temp) ? temp : maxAvailable;
        }
        int target = StringUtils.toInt(amount, 0);
        // Only the upper limit is checked. Example: max 100 allows "50" and "100" but not "101".
        // An amount that cannot be parsed uses the fallback 0, which passes whenever the max is 0
        // or more.
        return target <= maxAvailable;
    }
}
