package cn.m4399.operate.ui.widget.ball;

import cn.m4399.operate.SdkCore;

import java.util.Calendar;

public class BallStatePrefs {

    private String mOldData;

    public BallStatePrefs(String userId) {
        mOldData = userId;
    }

    public void setOldData(String oldData) {
        this.mOldData = oldData;
    }

    public boolean isDragBall() {
        return Boolean.parseBoolean(SdkCore.getInstance().getString(mOldData + "DRAG_BALL", "false"));
    }

    public boolean isFistStart() {
        return Boolean.parseBoolean(SdkCore.getInstance().getString(mOldData + "FIST_START", "true"));
    }

    public boolean canClickToday() {
        final Calendar c = Calendar.getInstance();
        String todayData = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
        return Integer.parseInt(SdkCore
                .getInstance().getString(mOldData + "CLICK_CLOCK_SATE" + todayData, "0")) < 3;
    }

    public void markClickBall() {
        SdkCore.getInstance().putString(mOldData + "CLICK_BALL", "true");
    }

    public void markDragBall() {
        SdkCore.getInstance().putString(mOldData + "DRAG_BALL", "true");
    }

    public void markFistStartDone() {
        SdkCore.getInstance().putString(mOldData + "FIST_START", "false");
    }

    public void incrementClickToday() {
        final Calendar c = Calendar.getInstance();
        String todayData = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
        int state = Integer.parseInt(SdkCore
                .getInstance().getString(mOldData + "CLICK_CLOCK_SATE" + todayData, "0"));

        state += 1;

        SdkCore.getInstance().putString(mOldData + "CLICK_CLOCK_SATE" + todayData, state + "");
    }

    public boolean isClickBall() {
        return Boolean.parseBoolean(SdkCore.getInstance().getString(mOldData + "CLICK_BALL", "false"));
    }
}
