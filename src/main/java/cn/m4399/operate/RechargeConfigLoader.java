/*
 * Registry of pay channels. A fixed map links each channel id to the factory that builds its
 * payer. load rebuilds the channel map, the icon list and the PayChannels id sets from a
 * pay_config object, and it also updates RechargeConfig and RechargeSettings. A channel is kept
 * only if a factory exists for its id. getPayType, getIcons and createPayer read this state
 * afterwards.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.webpay.CardPayImpl;
import cn.m4399.recharge.control.payimpl.webpay.NormalPayImpl;
import cn.m4399.recharge.control.payimpl.webpay.PhonePayImpl;
import cn.m4399.recharge.control.payimpl.webpay.WechatPayImpl;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.PayChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 渠道注册表（PayTypeRegistry）：由 pay_config 填充，按渠道 id 给出渠道配置与支付器。
 */
public class RechargeConfigLoader {
    /**
     * Fixed at class load; these ids are the only channels that load keeps and that createPayer
     * can build.
     */
    private static final Map<Integer, BasePayer.PayerFactory> FACTORIES = new HashMap<>();
    /**
     * Insertion order keeps channels in the same order as the config's channel array.
     */
    private static final Map<Integer, PayChannel> TYPES = new LinkedHashMap<>();
    private static final List<PayIco> ICONS = new ArrayList<>();

    static {
        FACTORIES.put(1, new NormalPayImpl.NormalPayFactory());
        FACTORIES.put(2, new CardPayImpl.CardPayFactory());
        FACTORIES.put(3, new WechatPayImpl.WechatPayFactory());
        FACTORIES.put(4, new QqWalletPay.QqWalletFactory());
        FACTORIES.put(5, new YoubiExchangePay.YoubiExchangeFactory());
        FACTORIES.put(39, new PhonePayImpl.PhonePayFactory());
        FACTORIES.put(54, new HPayPayment.HPayPaymentFactory());
    }

    static void load(JSONObject config) {
        // Clearing comes before the null check, so a null config empties the channels, icons and
        // id sets but leaves the status, settings and recommendedId as they were.
        TYPES.clear();
        ICONS.clear();
        PayChannels.recommendedIds.clear();
        PayChannels.highlightedIds.clear();
        PayChannels.promotedIds.clear();
        if (config == null) {
            return;
        }
        RechargeConfig.getInstance().setStatus(config.optInt("status"));
        // Null fallbacks clear stale values, so RechargeSettings falls back to the game key when
        // these fields are missing.
        RechargeSettings.getInstance().update(config.optString("game_union", null), config.optString("game_name", null));
        PayChannels.recommendedId = config.optInt("recommend_id", -1);
        addIds(config.optJSONArray("recommend"), PayChannels.recommendedIds);
        addIds(config.optJSONArray("highlight"), PayChannels.highlightedIds);
        addIds(config.optJSONArray("promote"), PayChannels.promotedIds);
        JSONArray channels = config.optJSONArray("channels");
        // A missing "channels" array ends the loop at once, leaving no channels.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject json = channels.optJSONObject(i);
            // Each entry is used directly, so every element of "channels" needs to be a JSON
            // object.
            PayChannel type = new PayChannel(json.optString("name"), new PayType(json));
            // The displayed title is taken from the channel's sdkName.
            type.config.title = type.config.sdkName;
            // Channels whose id has no factory are dropped from both the map and the icons, so the
            // UI never lists a channel it can't pay with.
            if (FACTORIES.containsKey(type.type)) {
                TYPES.put(type.type, type);
                ICONS.add(new PayIco(type.type, json));
            }
        }
    }

    private static void addIds(JSONArray ids, java.util.Set<Integer> to) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            // optInt turns a non-numeric entry into 0, which is then added as id 0.
            to.add(ids.optInt(i));
        }
    }

    public static PayChannel getPayType(int id) {
        return TYPES.get(id);
    }

    public static List<PayIco> getIcons() {
        // Returns the live list, which the next load clears and refills.
        return ICONS;
    }

    public static BasePayer createPayer(FragmentActivity activity, int id) {
        // The id has to be a key of FACTORIES; the factory receives the id as well.
        return FACTORIES.get(id).create(activity, id);
    }
}
