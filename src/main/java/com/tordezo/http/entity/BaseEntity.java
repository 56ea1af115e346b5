package com.tordezo.http.entity;

/**
 * The reply envelope: errorCode and errorMsg; the subclasses add their data.
 */
public class BaseEntity {
    public int errorCode;
    public String errorMsg;

    public BaseEntity() {
    }

    public BaseEntity(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
