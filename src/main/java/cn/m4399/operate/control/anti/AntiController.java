/*
 * Abstract base of the anti-addiction controller; create() returns the default implementation. The
 * constructor resets the stored play counts on the first start of each day. refresh, account
 * switches and successful real-name auth all end in restart.
 */
package cn.m4399.operate.control.anti;

import android.app.Dialog;

import java.util.Map;

public abstract class AntiController {
    AntiController() {
        String current = AntiUtils.getDateKey();
        // A zero count under today's key means nothing has been recorded today, so all stored
        // counts are cleared and today starts at 1.
        if (AntiPreferences.getCount(current) == 0) {
            // Not updated, first start this day.
            AntiPreferences.clearAll();

            // Start counting now.
            AntiPreferences.setCount(current, 1);
        }
    }

    public static AntiController create() {
        return new DefaultAntiController();
    }

    public abstract Map<String, Dialog> getDialogs();

    public abstract void start();

    public abstract void resetInitializer();

    public abstract void restart();

    public abstract void putDialog(String tag, Dialog dialog);

    public abstract void startWatch();

    public abstract boolean isAntiDisabled();

    public abstract void destroy();

    public abstract void clearHeartbeatUid();

    public void refresh() {
        restart();
    }

    public void onAccountSwitched() {
        restart();
    }

    /**
     * Dialogs are dismissed but stay in the map when restart runs.
     */
    public void onNameAuthSuccess() {
        for (Dialog dialog : getDialogs().values()) {
            if (dialog != null) dialog.dismiss();
        }
        restart();
    }
}
