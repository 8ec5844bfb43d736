package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The China Telecom SDK's pre-login answer: result code, message, operator and masked number.
 */
class PreLoginResult {
    long code = 3L;
    String message = "";
    String operator = "";
    String number = "";

    static PreLoginResult parse(String data) {
        PreLoginResult r = new PreLoginResult();
        try {
            JSONObject json = new JSONObject(data);
            r.code = json.optLong("result", 3L);
            r.message = json.optString("msg");
            JSONObject d = json.optJSONObject("data");
            if (d != null) {
                r.operator = d.optString("operatorType");
                r.number = d.optString("number");
            }
        } catch (JSONException e) {
            r.message = e.getMessage();
        }
        return r;
    }
}
