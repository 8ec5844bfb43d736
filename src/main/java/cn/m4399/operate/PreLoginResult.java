/*
 * Parses the pre-login JSON string into a code, a message, an operator type and a masked number.
 * It never throws and falls back to defaults when parsing fails.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The China Telecom SDK's pre-login answer: result code, message, operator and masked number.
 */
class PreLoginResult {
    /**
     * Code 3 is the default, so a response with no result field, or text that can't be parsed, is
     * read as code 3.
     */
    long code = 3L;
    String message = "";
    String operator = "";
    String number = "";

    static PreLoginResult parse(String data) {
        PreLoginResult result = new PreLoginResult();
        try {
            JSONObject json = new JSONObject(data);
            result.code = json.optLong("result", 3L);
            result.message = json.optString("msg");
            JSONObject dataJson = json.optJSONObject("data");
            // Without a data object, operator and number stay empty strings.
            if (dataJson != null) {
                result.operator = dataJson.optString("operatorType");
                result.number = dataJson.optString("number");
            }
        } catch (JSONException e) {
            // Unparsable input keeps code 3 and puts the exception message in message.
            result.message = e.getMessage();
        }
        return result;
    }
}
