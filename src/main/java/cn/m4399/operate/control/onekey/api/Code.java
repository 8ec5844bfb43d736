package cn.m4399.operate.control.onekey.api;

import cn.m4399.operate.ResultCodes;

/**
 * 一键登录结果码
 */
public final class Code extends ResultCodes{
}
