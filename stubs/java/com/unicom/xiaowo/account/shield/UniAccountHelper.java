/*
 * Stand-in for the China Unicom one-key sign-in SDK (a carrier service that can't be had here).
 * getAccessCode reads the device's SIM (operator and line number) and answers the masked number with
 * an access code for it ("CU-" + number); getLoginToken answers a token for that access code, which
 * the platform's stand-in server exchanges ("CUT-" + number). Answers are posted to the main thread.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private Context context;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
    }

    public void getAccessCode(ResultListener listener) {
        String operator = "";
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperator();
            number = tm.getLine1Number();
        } catch (RuntimeException e) {
            number = null;
        }
        JSONObject o = new JSONObject();
        try {
            if (operator != null && operator.matches("4600[169]") && number != null && number.matches("\\d{11}")) {
                o.put("resultCode", 0).put("resultMsg", "ok").put("resultData", new JSONObject()
                        .put("accessCode", "CU-" + number).put("mobile", number.substring(0, 3) + "****" + number.substring(7)));
            } else {
                o.put("resultCode", 1).put("resultMsg", "no China Unicom number");
            }
        } catch (JSONException ignored) {
        }
        post(listener, o);
    }

    public void getLoginToken(Context context, String accessCode, ResultListener listener) {
        JSONObject o = new JSONObject();
        try {
            if (accessCode != null && accessCode.matches("CU-\\d{11}")) {
                o.put("code", 0).put("msg", "ok").put("token", "CUT-" + accessCode.substring(3));
            } else {
                o.put("code", 1).put("msg", "bad access code");
            }
        } catch (JSONException ignored) {
        }
        post(listener, o);
    }

    private static void post(final ResultListener listener, final JSONObject o) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(o.toString());
            }
        });
    }
}
