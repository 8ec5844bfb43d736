/*
 * Holds the count field; a null result or a missing field gives zero.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 未读消息数
 */
public class MessageInfo {
    public final int count;

    public MessageInfo(JSONObject result) {
        count = result == null ? 0 : result.optInt("count");
    }
}
