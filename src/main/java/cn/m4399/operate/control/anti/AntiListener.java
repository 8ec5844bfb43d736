package cn.m4399.operate.control.anti;

import cn.m4399.operate.AntiBubble;
import cn.m4399.operate.AntiDialogInfo;
import cn.m4399.operate.AntiPopupInfo;
import cn.m4399.operate.AntiRule;

import java.util.Map;

interface AntiListener {
    void setPaused(boolean background);

    void resetTime();

    void stopWatch();

    void release();

    void stopHeartbeat();

    void addDirtyTime(int dirtyTime);

    void startCountDown(AntiDialogInfo dialog, AntiRule rule, int remain);

    void onBubbleShow(AntiBubble bubble);

    void onDialogShow(AntiDialogInfo dialog);

    void onPopupShow(AntiPopupInfo dialog, Map<String, Object> actions);
}
