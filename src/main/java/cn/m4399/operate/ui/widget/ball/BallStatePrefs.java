/*
 * Keeps per-user ball hints and a daily click count as strings in SdkCore, under keys prefixed
 * with the user id. Flags are parsed with Boolean.parseBoolean and counts with Integer.parseInt.
 */
package cn.m4399.operate.ui.widget.ball;

import cn.m4399.operate.SdkCore;

import java.util.Calendar;

public class BallStatePrefs {

    private String keyPrefix;

    public BallStatePrefs(String userId) {
        keyPrefix = userId;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public boolean isDragBall() {
        return Boolean.parseBoolean(SdkCore.getInstance().getString(keyPrefix + "DRAG_BALL", "false"));
    }

    public boolean isFirstStart() {
        return Boolean.parseBoolean(SdkCore.getInstance().getString(keyPrefix + "FIST_START", "true"));
    }

    /**
     * The date key uses the zero-based Calendar.MONTH. Each day gets a fresh key starting at 0,
     * and this returns true while fewer than 3 increments have been made today.
     */
    public boolean canClickToday() {
        final Calendar c = Calendar.getInstance();
        String today = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
        return Integer.parseInt(SdkCore
                .getInstance().getString(keyPrefix + "CLICK_CLOCK_SATE" + today, "0")) < 3;
    }

    public void markClickBall() {
        SdkCore.getInstance().putString(keyPrefix + "CLICK_BALL", "true");
    }

    public void markDragBall() {
        SdkCore.getInstance().putString(keyPrefix + "DRAG_BALL", "true");
    }

    public void markFirstStartDone() {
        SdkCore.getInstance().putString(keyPrefix + "FIST_START", "false");
    }

    public void incrementClickToday() {
        final Calendar c = Calendar.getInstance();
        String today = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
        // parseInt throws if the stored value is not an integer string.
        int state = Integer.parseInt(SdkCore
                .getInstance().getString(keyPrefix + "CLICK_CLOCK_SATE" + today, "0"));

        state += 1;

        SdkCore.getInstance().putString(keyPrefix + "CLICK_CLOCK_SATE" + today, state + "");
    }

    public boolean isClickBall() {
        return Boolean.parseBoolean(SdkCore.getInstance().getString(keyPrefix + "CLICK_BALL", "false"));
    }
}
