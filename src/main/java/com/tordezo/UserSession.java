package com.tordezo;

import com.tordezo.tool.entity.UserBean;

/**
 * Process-wide static login state. currentUser starts as an empty UserBean, not null.
 */
public class UserSession {

    public static boolean loggedIn = false;
    public static UserBean currentUser = new UserBean();
    public static String sessionToken = null;

    public static String getId() {
        return currentUser.getId();
    }

}
