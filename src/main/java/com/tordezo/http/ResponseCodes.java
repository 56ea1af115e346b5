package com.tordezo.http;

/**
 * http 及接口数据中的状态码
 * */
public interface ResponseCodes {
    int CODE_UNAUTHORIZED = 401;  // http 401 未授权
    int CODE_METHOD_NOT_ALLOWED = 405;  // http 405 请求方法不允许
    int CODE_OK = 200; // http 200
    int CODE_NOT_FOUND = 404;  // http 404  文档找不到的错误
    int CODE_CONTINUE = 100;   // http 100
    int CODE_ERROR_99 = 99;  // json格式 错误码，为99
    int CODE_NO_ERROR =0; // json格式 错误码，为0
    int CODE_ONE = 1;  // json格式 错误码，为1

    int FLAG_ZERO = 0;
    int FLAG_ONE = 1;

    /**
     * Same value as CODE_UNAUTHORIZED. An HTTP 401 or a body errorCode of 401 is treated as an
     * expired login.
     */
    public static final int CODE_LOGIN_EXPIRED = 401; // 未登录
    public static final int CODE_SWITCHING_PROTOCOLS = 101;  //请求升级http协议版本

    /**
     * Local codes, kept negative so they never match an HTTP status.
     */
    public static final int CODE_NO_NETWORK = -1234;
    public static final int CODE_JSON_ERROR = -1233;

    public static final int CODE_GONE = 410;
    public static final int CODE_PRECONDITION_FAILED = 412;
    public static final int CODE_MISSING = 404;

}
