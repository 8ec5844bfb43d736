/*
 * Holds the display and configuration data of one payment channel, filled from a server JSON
 * object on top of defaults. The field initializers take the currency unit and hotline from
 * resources. The JSON constructor then overwrites fields where the JSON has values and finally
 * derives fullName, label and hint from the channel name.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ResourceUtils;

import org.json.JSONObject;

/**
 * 充值渠道信息
 */
public class PayType {
    /**
     * 充值渠道标题
     */
    public String title = "";
    /**
     * 充值渠道子标题
     */
    public String subtitle = "";
    /**
     * 充值渠道货币符号
     */
    public String currencyUnit = ResourceUtils.getString("m4399_rec_unit_yuan");
    /**
     * 渠道全称
     */
    public String fullName = "";
    /**
     * 渠道简写
     */
    public String label = "";
    /**
     * 帮助 url
     */
    public String helpUrl;
    /**
     * 输入提示
     */
    public String hint = "";
    /**
     * 未知错误提示
     */
    public String unknownErrorMsg;
    /**
     * 渠道技术支持热线
     */
    public String hotline = ResourceUtils.getString("m4399_rec_hotline_4399");
    /**
     * 手续费信息
     */
    public String handMoney;
    /**
     * 支持额度信息
     */
    public String allowMoney;
    /**
     * 渠道简介信息
     */
    public String intro;
    /**
     * 渠道名称
     */
    public String sdkName;
    /**
     * 渠道排序
     */
    public int rank;
    /**
     * 渠道标识
     */
    public int payType;
    /**
     * 提示额度
     */
    public double tipAmount;
    /**
     * 完成时间，默认 15
     */
    public int finishTime;
    /**
     * 状态
     */
    public int stat;
    /**
     * 停服提示
     */
    public String shutdownMsg;
    public String startTime;
    public String endTime;

    public PayType() {
    }

    @Override
    public String toString() {
        return "PayType: [" + title + ", " + subtitle + ", " + currencyUnit
                + ", " + fullName + ", " + label + ", " + hint + ", " + hotline
                + ", " + sdkName + ", " + rank + ", " + payType + ", " + tipAmount
                + ", " + handMoney + ", " + allowMoney + ", " + intro + ", " + helpUrl
                + ", " + finishTime + ", " + unknownErrorMsg + ", " + stat
                + ", " + shutdownMsg + ", " + startTime + ", " + endTime + ", ]";
    }

    /**
     * 从 json 中解析渠道信息
     * @param pay json
     */
    public PayType(JSONObject pay) {
        this();
        sdkName = pay.optString("sdk_name");
        rank = pay.optInt("sdk_rank");
        payType = pay.optInt("sdk_pay_type", 0);
        tipAmount = pay.optDouble("tip", 0);
        handMoney = pay.optString("sdk_hand_money");
        allowMoney = pay.optString("sdk_allow_money");
        // A null or missing "sdk_telphone" keeps the default hotline from resources.
        hotline = pay.isNull("sdk_telphone") ? hotline : pay.optString("sdk_telphone");
        // Turns each two-character backslash-n sequence in the text into a real line break.
        intro = pay.optString("intro").replace("\\n", "\n");
        helpUrl = pay.optString("helpurl");
        // A missing value falls back to 15.
        finishTime = pay.optInt("sdk_finish_time", 15);
        unknownErrorMsg = pay.optString("sdk_unknow_err");
        stat = pay.optInt("stat");
        if (!pay.isNull("shutdown")) {
            shutdownMsg = pay.optString("shutdown");
        } else {
            String name = pay.optString("name");
            shutdownMsg = String.format(ResourceUtils.getString("m4399_rec_mt_title"), name);
        }
        // Unlike most fields, the start and end times stay null when absent rather than becoming
        // empty strings.
        if (!pay.isNull("starttime")) {
            startTime = pay.optString("starttime");
        }
        if (!pay.isNull("endtime")) {
            endTime = pay.optString("endtime");
        }

        // All three strings become the channel name plus the resource suffix, and label and hint
        // hold the same String object.
        fullName = sdkName + ResourceUtils.getString("m4399_rec_ins_suffix");
        hint = label = fullName;
    }
}
