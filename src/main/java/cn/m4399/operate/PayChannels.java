/*
 * Channel ids from pay_config, grouped as recommended, highlighted and promoted;
 * RechargeConfigLoader.load clears and refills all three sets.
 */
package cn.m4399.operate;

import java.util.HashSet;
import java.util.Set;

/**
 * pay_config 中推荐、高亮、推广的渠道 id。
 */
public class PayChannels {
    public static final Set<Integer> recommendedIds = new HashSet<>();
    public static final Set<Integer> highlightedIds = new HashSet<>();
    public static final Set<Integer> promotedIds = new HashSet<>();
    /**
     * Stays -1 when pay_config has no recommend_id.
     */
    public static int recommendedId = -1;
}
