package cn.m4399.operate;

/**
 * The one-key login's result codes (see {@link cn.m4399.operate.control.onekey.api.Code}).
 */
public class ResultCodes {
}
