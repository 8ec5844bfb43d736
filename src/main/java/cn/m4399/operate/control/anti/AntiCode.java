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
    static AntiCode fromCode(int code) {
        AntiCode _enum = OTHER;
        switch (code) {
            case 100:_enum = ANTI_DISABLE;break;
            case 200: _enum = ANTI_ENABLE;break;
            case 201: _enum = ANTI_CD_TOAST;break;
            case 202: _enum = ANTI_CD10;break;
            case 203: _enum = ANTI_NOGAME;break;
            case 401: _enum = ARG_ERR;break;
            case 402: _enum = TOKEN_ERR;break;
            case 403: _enum = SERVER_ERR;break;
        }
        return _enum;
    }
}
