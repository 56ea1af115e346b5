/*
 * Carries the login response and exposes its UserBean payload both as a public field and through a
 * getter and setter that read and write that same field.
 */
package com.tordezo.http.entity;

import com.tordezo.tool.entity.UserBean;

public class LoginEntity extends BaseEntity {

    public UserBean data;

    @Override
    public String toString() {
        return "LoginEntity{" +
                "data=" + data +
                '}';
    }

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
