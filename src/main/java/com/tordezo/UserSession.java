package com.tordezo;

import com.tordezo.tool.entity.UserBean;

/**
 * Process-wide static state: whether a class is under way and its id, and the current user.
 * currentUser starts as an empty UserBean, not null.
 */
public class UserSession {

    public static boolean inClass = false;
    public static UserBean currentUser = new UserBean();
    public static String classId = null;

    public static String getId() {
        return currentUser.getId();
    }

}
