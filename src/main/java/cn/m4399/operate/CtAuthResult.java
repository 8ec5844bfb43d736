package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The China Telecom auth page's answer: result code, message, access code and auth code.
 */
class CtAuthResult {
    private long code = 3L;
    private String message = "";
    String accessCode = "";
    String authCode = "";

    static CtAuthResult parse(String data) {
        CtAuthResult r = new CtAuthResult();
        try {
            JSONObject json = new JSONObject(data);
            r.code = json.optLong("result", 3L);
            r.message = json.optString("msg");
            JSONObject d = json.optJSONObject("data");
            if (d != null) {
                r.accessCode = d.optString("accessCode");
                r.authCode = d.optString("authCode");
            }
        } catch (JSONException e) {
            r.message = e.getMessage();
        }
        return r;
    }

    boolean isSuccess() {
        return code == 0L && !StringUtils.isEmpty(accessCode);
    }

    long getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
