/*
 * Describes one payment entry shown to the user, built from a channel's JSON and the global id
 * sets in PayChannels, and able to absorb further channels into the same entry. Each merged
 * channel appends its allowed amounts and shutdown note to this entry's strings and its id to
 * channelIds. The amount checks read the combined allowMoney string. isAllChannelsAvailable asks
 * RechargeConfigLoader about every merged id.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.PayChannels;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PayIco {
    /**
     * 渠道图标的文件名
     */
    public String iconName;
    /**
     * 渠道名称
     */
    public String sdkName;
    /**
     * 是否可用
     */
    public boolean enabled;
    /**
     * 是否推荐
     */
    public boolean recommended;
    /**
     * 是否高亮
     */
    private boolean highlighted;
    /**
     * 显示优先级
     */
    private int priority;
    /**
     * Read from "sdk_rank"; it is 0 when the key is missing.
     */
    public int rank;
    /**
     * 手续费信息
     */
    public String handMoney;
    /**
     * The channel id passed to the constructor; addChannel does not change it.
     */
    private int sdkId;
    /**
     * 渠道 id 集合
     */
    public Set<Integer> channelIds;
    /**
     * 渠道 logo 地址
     */
    public String iconUrl;
    /**
     * 支持额度信息
     */
    public String allowMoney;
    /**
     * 维护提示
     */
    public String shutdownMsg;
    /**
     * 开始时间
     */
    public String startTime;
    public String endTime;
    private String introduction;

    public PayIco(int channelId, JSONObject payChannel) {
        sdkName = payChannel.optString("sdk_name");
        rank = payChannel.optInt("sdk_rank");
        sdkId = channelId;
        channelIds = new HashSet<Integer>();
        channelIds.add(channelId);
        enabled = true;
        // A recommended channel is turned off when the recharge config status is -1; every other
        // channel starts enabled.
        if (PayChannels.recommendedIds.contains(channelId) && RechargeConfig.getInstance().getStatus() == -1) {
            enabled = false;
        }

        iconUrl = payChannel.optString("ico_url");
        // Keeps the text after the last slash, so "a/b/pay.png" gives "pay.png". With no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        iconName = iconUrl.substring(iconUrl.lastIndexOf('/') + 1);
        handMoney = payChannel.optString("sdk_hand_money");
        allowMoney = payChannel.optString("sdk_allow_money");
        // Without a "shutdown" value, the notice is built from the resource template filled with
        // the channel "name".
        if (!payChannel.isNull("shutdown")) {
            shutdownMsg = payChannel.optString("shutdown");
        } else {
            String name = payChannel.optString("name");
            shutdownMsg = String.format(ResourceUtils.getString("m4399_rec_mt_title"), name);
        }
        startTime = payChannel.optString("starttime");
        endTime = payChannel.optString("endtime");
        introduction = payChannel.optString("introduction");
        // Recommended when the id is in the recommended set or equals the single recommended id;
        // highlighted when it is in either the highlighted or the promoted set.
        recommended = PayChannels.recommendedIds.contains(channelId) || PayChannels.recommendedId == channelId;
        highlighted = PayChannels.highlightedIds.contains(channelId)
                || PayChannels.promotedIds.contains(channelId);
    }

    public boolean isAmountWithinRange(int amount) {
        boolean ok = false;
        if (allowMoney != null) {
            // Splits on commas and hyphens and keeps the largest number, so only the upper bound
            // matters: "10,50-100" gives 100, so 80 passes and 150 fails. A null allowMoney always
            // fails.
            String[] moneys = allowMoney.split(",|-");
            int max = -1;
            int count = moneys.length;
            while (count > 0) {
                int money = StringUtils.parseInt(moneys[count - 1], 0);
                max = max > money ? max : money;
                count--;
            }
            ok = amount <= max;
        }

        return ok;
    }

    /**
     * @return 是否高亮
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * 添加新渠道
     *
     * @param sdkId       渠道 id
     * @param allowMoney  支持额度
     * @param shutdownMsg 维护提示
     */
    public void addChannel(int sdkId, String allowMoney, String shutdownMsg) {
        // Repeated ids are ignored, so merging the same channel twice does not duplicate its
        // amounts or notice.
        if (!channelIds.contains(sdkId)) {
            this.allowMoney += "," + allowMoney;
            this.shutdownMsg += "\n" + shutdownMsg;
            channelIds.add(sdkId);
        }
    }

    /**
     * Stays 0 until setPriority is called; the constructor does not read it from JSON.
     */
    public int getPriority() {
        return priority;
    }

    public int getSdkId() {
        return sdkId;
    }

    public boolean isAllChannelsAvailable() {
        boolean allAvailable = true;

        // Ids with no loaded PayChannel are skipped. An entry whose ids all lack a config, or
        // whose set is empty, therefore reports true.
        for (Integer channelId : channelIds) {
            PayChannel payType = RechargeConfigLoader.getPayType(channelId.intValue());
            if (payType != null) {
                allAvailable = allAvailable && payType.isAvailable();
            }
        }

        return allAvailable;
    }

    /**
     * 获取渠道简介
     *
     * @return 没有就是空值
     */
    public String getIntro() {
        return introduction;
    }

    /**
     * 判断是否是支持当前充值额度
     *
     * @param money 充值额度
     * @return 是否支持
     */
    public boolean isMoneyAllowed(String money) {
        return StringUtils.isMoneyAllowed(money, allowMoney);
    }

    /**
     * 判断是否是支持当前充值额度
     *
     * @param amount 充值额度
     * @return 是否支持
     */
    public boolean isAmountAllowed(int amount) {
        // Converts the int to its decimal string and applies the same check as isMoneyAllowed.
        return StringUtils.isMoneyAllowed(String.valueOf(amount), allowMoney);
    }

    @Override
    public String toString() {
        return "PayIco: [" + sdkName + ", " + rank + ", " + channelIds.toString() +
                ", " + enabled + ", " + handMoney + ", " + allowMoney +
                ", " + iconName + ", " + iconUrl + ", " + startTime +
                ", " + endTime + ", " + shutdownMsg + "]";
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
