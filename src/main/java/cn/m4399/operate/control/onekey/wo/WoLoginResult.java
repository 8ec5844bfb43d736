/*
 * Parses a JSON login-token answer into code, token and msg. A missing code stays 3; if the text
 * is not valid JSON, token stays empty and msg holds the exception message. toString leaves the
 * token out.
 */
package cn.m4399.operate.control.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The China Unicom SDK's login token answer: code (0 = ok) and token.
 */
class WoLoginResult {
    long code = 3L;
    String token = "";
    private String msg = "";

    static WoLoginResult parse(String result) {
        WoLoginResult r = new WoLoginResult();
        try {
            JSONObject json = new JSONObject(result);
            r.code = json.optLong("code", 3L);
            r.token = json.optString("token");
            r.msg = json.optString("msg");
        } catch (JSONException e) {
            r.msg = e.getMessage();
        }
        return r;
    }

    @Override
    public String toString() {
        return "WoLoginResult{code=" + code + ", msg=" + msg + "}";
    }
}
