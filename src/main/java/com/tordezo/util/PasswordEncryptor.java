package com.tordezo.util;

/**
 * Hashes a password before log-in sends it: the lowercase hex MD5 of its UTF-8 bytes, the same
 * form that PasswordUtil (register) and ForgetActivity (reset) send.
 */
public class PasswordEncryptor {

    public static String encrypt(String password) throws Exception {
        return CryptoUtil.md5(password);
    }
}
