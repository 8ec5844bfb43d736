/*
 * Stand-in for the China Telecom one-key sign-in SDK (a carrier service that can't be had here).
 * The pre-login reads the device's SIM (operator and line number) and answers the masked number;
 * the auth page stands for the player's "sign in with this number" and answers an access code for
 * that number, which the platform's stand-in server exchanges ("CT-" + number). Answers are posted
 * to the main thread, as the SDK does.
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context context;
    private String number;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, String packageName) {
        this.context = context;
    }

    public void requestPreLogin(final ResultListener listener) {
        String operator = "";
        number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperator();
            number = tm.getLine1Number();
        } catch (RuntimeException e) {
            number = null;
        }
        boolean telecom = operator != null && operator.matches("4600[35]|46011");
        if (!telecom || number == null || !number.matches("\\d{11}")) {
            number = null;
            answer(listener, -8001, "no China Telecom number", null);
        } else {
            answer(listener, 0, "ok", obj("number", number.substring(0, 3) + "****" + number.substring(7), "operatorType", "CT"));
        }
    }

    public void openAuthActivity(Activity activity, AuthPageConfig page, AuthViewConfig dialog, ResultListener listener) {
        if (number == null) {
            answer(listener, -8002, "no pre-login", null);
        } else {
            answer(listener, 0, "ok", obj("accessCode", "CT-" + number, "authCode", Long.toHexString(System.nanoTime())));
        }
    }

    public void finishAuthActivity() {
    }

    private static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put(kv[i], kv[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return o;
    }

    private static void answer(final ResultListener listener, int result, String msg, JSONObject data) {
        final JSONObject o = obj("msg", msg);
        try {
            o.put("result", result);
            o.putOpt("data", data);
        } catch (JSONException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(o.toString());
            }
        });
    }
}
