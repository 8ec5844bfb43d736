/*
 * Game settings used by recharge: the union id and the game name, which come from pay_config, and
 * the excess-payment flag. Reads fall back step by step when a value has not been set.
 */
package cn.m4399.operate;

/**
 * 充值用到的游戏设置：联运 id、游戏名（来自 pay_config，缺省为游戏 key）、是否允许超额支付。
 */
public class RechargeSettings {
    private static final RechargeSettings instance = new RechargeSettings();
    private String gameUnion;
    private String gameName;
    private boolean supportExcess;

    public static RechargeSettings getInstance() {
        return instance;
    }

    public String getGameUnion() {
        // Without a union id from pay_config, the game key from the game config is used.
        return gameUnion != null ? gameUnion : SdkCore.getInstance().getGameConfig().getGameKey();
    }

    public String getGameName() {
        // Falls back through getGameUnion, so with both unset the name is the game key.
        return gameName != null ? gameName : getGameUnion();
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    void update(String gameUnion, String gameName) {
        // Both values are replaced together; a null clears that value and brings its fallback
        // back.
        this.gameUnion = gameUnion;
        this.gameName = gameName;
    }
}
