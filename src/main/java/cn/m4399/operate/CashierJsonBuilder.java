/*
 * Supplies the request parameters for the "cashier"/"main" request to the RequestBuilder base
 * class.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierJsonBuilder extends RequestBuilder {
    @Override
    protected final JSONObject buildParams() throws JSONException {
        return RequestBuilder.createParams("cashier", "main");
    }
}
