package com.tordezo.stubserver;

/**
 * Part of the stand-in for the app's HTTP API server: a refused request. The server answers it
 * with the envelope {"errorCode": code, "errorMsg": msg, "data": data}; code 401 also gets HTTP
 * status 401, the way an expired log-in is answered.
 */
public class ApiError extends Exception {
    public final int code;
    public final Object data;

    public ApiError(int code, String msg) {
        this(code, msg, null);
    }

    public ApiError(int code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
