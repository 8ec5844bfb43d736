/*
 * Function-switch endpoint, built from ApiEndpoints.BASE_URL plus a fixed path.
 */
package cn.m4399.operate;

/**
 * 功能开关接口地址。
 */
public class ConfigApi {
    public static final String FUNC_SWITCH = ApiEndpoints.BASE_URL + "openapiv2/sdk-funcSwitch.html";
}
