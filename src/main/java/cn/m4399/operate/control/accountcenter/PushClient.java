/*
 * Push registration holder; unregister does nothing.
 */
package cn.m4399.operate.control.accountcenter;

/**
 * 消息推送的注册（SdkCore.getPushClient()）。本 SDK 中没有推送服务，退出时无注册可注销。
 */
public class PushClient {

    public void unregister() {
    }
}
