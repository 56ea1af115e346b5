package com.tordezo.util;

import java.util.regex.Pattern;

/**
 * Checks the characters of a nickname: only letters, digits, underscores and Chinese characters
 * are allowed. Length and spaces are checked by the caller.
 */
public class NickNameValidator {

    private static final Pattern NICK_NAME = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]+$");

    public static boolean isValid(String name) {
        return name != null && NICK_NAME.matcher(name).matches();
    }
}
