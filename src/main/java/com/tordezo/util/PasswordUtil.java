package com.tordezo.util;

/**
 * Hashes a password before registration sends it: the lowercase hex MD5 of its UTF-8 bytes, the
 * same form that PasswordEncryptor (log-in) and ForgetActivity (reset) send.
 */
public class PasswordUtil {

    public static String encode(String password) throws Exception {
        return CryptoUtil.md5(password);
    }
}
