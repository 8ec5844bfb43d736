package cn.m4399.operate;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The one-key login client config the platform serves: the carrier SDK's app id and key, and the URL
 * where a carrier's code is exchanged for an account (preLoginToken).
 */
public class ClientConfig2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appId = "";
    private String appKey = "";
    private String preLoginToken = "";

    public ClientConfig2() {
    }

    public ClientConfig2(JSONObject json) {
        appId = json.optString("appId");
        appKey = json.optString("appKey");
        preLoginToken = json.optString("preLoginToken");
    }

    boolean isValid() {
        return !StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(preLoginToken);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPreLoginToken() {
        return preLoginToken;
    }

    @Override
    public String toString() {
        return "ClientConfig2{appId=" + appId + ", preLoginToken=" + preLoginToken + "}";
    }
}
