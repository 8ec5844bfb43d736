/*
 * Parses the China Telecom auth JSON into a code, message, access code and auth code without
 * throwing: bad JSON keeps code 3 and stores the parse error as the message.
 */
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
        CtAuthResult result = new CtAuthResult();
        try {
            JSONObject json = new JSONObject(data);
            // A missing "result" also falls back to 3, so success is never assumed.
            result.code = json.optLong("result", 3L);
            result.message = json.optString("msg");
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                result.accessCode = dataJson.optString("accessCode");
                result.authCode = dataJson.optString("authCode");
            }
        } catch (JSONException e) {
            result.message = e.getMessage();
        }
        return result;
    }

    boolean isSuccess() {
        // Code 0 alone is not enough; an empty access code still counts as failure.
        return code == 0L && !StringUtils.isEmpty(accessCode);
    }

    long getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
