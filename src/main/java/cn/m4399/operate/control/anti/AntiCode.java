/*
 * Maps numeric result codes from the anti-addiction check to named cases.
 */
package cn.m4399.operate.control.anti;

/**
 * 防沉迷检查接口返回码
 * 
 */
enum AntiCode {
    // 100 防沉迷关闭，200 防沉迷开启，203 不做防沉迷
    ANTI_DISABLE, ANTI_ENABLE, ANTI_CD_TOAST, ANTI_CD10, ANTI_NOGAME,
    // 参数错误
    ARG_ERR,
    // token错误
    TOKEN_ERR,
    // 服务器错误
    SERVER_ERR, NETWORK_ERR, JSON_ERR,
    // 其它
    OTHER;
    /**
     * Codes not listed, such as 500, map to OTHER. NETWORK_ERR and JSON_ERR are never returned
     * here; HeartbeatSender uses them directly for request failures.
     */
    static AntiCode fromCode(int code) {
        AntiCode result = OTHER;
        switch (code) {
            case 100:result = ANTI_DISABLE;break;
            case 200: result = ANTI_ENABLE;break;
            case 201: result = ANTI_CD_TOAST;break;
            case 202: result = ANTI_CD10;break;
            case 203: result = ANTI_NOGAME;break;
            case 401: result = ARG_ERR;break;
            case 402: result = TOKEN_ERR;break;
            case 403: result = SERVER_ERR;break;
        }
        return result;
    }
}
