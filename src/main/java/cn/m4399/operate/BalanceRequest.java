/*
 * Requests the coin balance from the payment endpoint and reads the answer's balance field as a
 * string.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 查询柚币余额，结果为余额字符串。
 */
public class BalanceRequest extends BaseRequest<String> {
    public BalanceRequest(RequestParams params) {
        super("https://pay.vendor.example/sdk_pay_notify.php?ac=balance", params);
    }

    @Override
    public String parseResponse(JSONObject data) {
        // Null when there is no data or no balance key, so callers must handle a missing balance.
        return data != null ? data.optString("balance", null) : null;
    }
}
