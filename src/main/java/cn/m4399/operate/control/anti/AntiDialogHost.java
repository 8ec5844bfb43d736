package cn.m4399.operate.control.anti;

import cn.m4399.operate.AntiAuthDialogEntity;
import cn.m4399.operate.TimeDialogEntity;
import cn.m4399.operate.BubbleEntity;

import java.util.Map;

interface AntiDialogHost {
    /**
     * 关闭防沉迷弹窗和浮窗
     */
    void dismissAll();

    /**
     * 显示防沉迷弹窗
     *
     * @param popupInfo 防沉迷提示信息
     */
    void showPreventAddiction(TimeDialogEntity popupInfo);

    /**
     * 显示防沉迷认证弹窗
     *
     * @param anti       弹窗按钮数据
     * @param popupsData 弹窗消息，key：按钮跳转目标 value：认证弹窗、浮窗或提示弹窗信息
     */
    void showAntiAuth(AntiAuthDialogEntity anti, Map<String, Object> popupsData);

    /**
     * 显示浮窗
     *
     * @param bubble 浮窗消息
     */
    void showBubble(BubbleEntity bubble);
}
