/*
 * Builds a SyncUserFlow from the config's message and sync_url, each an empty string when absent.
 */
package cn.m4399.operate.control.syncuser;

import org.json.JSONObject;

/**
 * 读取切换账号时服务端下发的同步配置（提示文字、同步地址）
 */
public class SyncConfigParser {
    public SyncUserFlow parse(JSONObject config) {
        return new SyncUserFlow(config.optString("message"), config.optString("sync_url"));
    }
}
