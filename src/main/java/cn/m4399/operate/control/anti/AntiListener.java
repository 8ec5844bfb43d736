package cn.m4399.operate.control.anti;

import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.TimeDialogEntity;
import cn.m4399.operate.AntiAuthDialogEntity;
import cn.m4399.operate.CountDownEntity;

import java.util.Map;

/**
 * Callbacks into the anti-addiction controller. DefaultAntiController implements them and passes
 * itself to AntiBroadcast for setPaused, and to the heartbeat and dialog helpers for the timing
 * and display calls.
 */
interface AntiListener {
    void setPaused(boolean background);

    void resetTime();

    void stopWatch();

    void release();

    void stopHeartbeat();

    void addDirtyTime(int dirtyTime);

    void startCountDown(TimeDialogEntity dialog, CountDownEntity rule, int remain);

    void onBubbleShow(BubbleEntity bubble);

    void onDialogShow(TimeDialogEntity dialog);

    void onPopupShow(AntiAuthDialogEntity dialog, Map<String, Object> actions);
}
