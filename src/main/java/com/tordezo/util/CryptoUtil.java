/*
 * Static helpers that turn strings, bitmaps and files into Base64 text, hash strings to lowercase
 * hex with SHA-1 or MD5, and encrypt a string with DES in CBC mode. The methods stand alone except
 * that sha1 relies on toHexString and desEncrypt relies on createDesKey. No state is shared.
 * Failures are logged or printed and become a fallback value instead of an exception: an empty
 * string, or null for desEncrypt.
 */
package com.tordezo.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtil {
    private static final String TAG = CryptoUtil.class.getName();
    private static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String IV_VALUE = "01020304";
    private static final String ALGORITHM_DES = "DES";

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The do-while body runs exactly
     * twice because i is tested before it is incremented (0, then 1). Masking with 0xF0 before the
     * unsigned shift drops the sign bits of negative bytes, so byte 0xFF gives "ff" and 0x3C gives
     * "3c".
     */
    private static String toHexString(final byte[] data) {
        StringBuilder sb = new StringBuilder();
        char c;
        for (final byte b : data) {
            // 获取高四位
            int bit = (b & 0xF0) >>> 4;
            int i = 0;
            do {
                if (bit >= 0 && bit <= 9)
                    c = (char) (bit + '0');
                else
                    c = (char) ((bit - 10) + 'a');
                sb.append(c);
                // 获取低四位
                bit = b & 0xF;
            } while (i++ < 1);
        }
        return sb.toString();

    }

    /**
     * Base64编码
     */
    public static String base64Encode(String str) {
        // Flag 0 is Base64.DEFAULT, so the output carries line breaks. Both the input bytes and
        // the returned string use the platform default charset.
        return new String(Base64.encode(str.getBytes(), 0));
    }

    public static String base64Decode(String str) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        return new String(Base64.decode(str.getBytes(), 0));
    }

    public static String sha1(String str) {
        MessageDigest md = null;
        try {
            // If SHA-1 is unavailable, md stays null and an empty string is returned.
            md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes("UTF-8"), 0, str.getBytes("UTF-8").length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (md == null ? "" : toHexString(md.digest()));
    }

    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(str.getBytes("UTF-8"));
            byte[] result = digest.digest();
            StringBuilder hexString = new StringBuilder(result.length * 2);
            for (byte x : result) {
                // Integer.toHexString drops leading zeros, so a zero is added for values below 16.
                // For example, byte 0x0A becomes "0a", which keeps the result at 32 characters.
                if ((x & 0xff) < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(x & 0xFF));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(TAG, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            e.printStackTrace();
        }

        return "";
    }

    public static String desEncrypt(String content) {
        String encoded = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // The IV is the constant's default-charset bytes and must be 8 bytes long, the DES
            // block size. Decryption needs the same IV and key.
            IvParameterSpec IvParameters = new IvParameterSpec(
                    IV_VALUE.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, createDesKey("DES_KEY_PLACEHOLDER"),
                    IvParameters);
            byte[] encryptedData = cipher.doFinal(content.getBytes());
            // DEFAULT Base64 output includes line breaks. Any exception on the way yields null
            // instead of propagating.
            encoded = Base64.encodeToString(encryptedData, Base64.DEFAULT);

        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            encoded = null;
        }

        return encoded;

    }

    /**
     * @param key 加密的密钥
     */
    private static Key createDesKey(String key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the key and throws if there are fewer.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        final SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance(ALGORITHM_DES);
        Key secretKey = keyFactory.generateSecret(desKeySpec);
        return secretKey;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays empty for a null bitmap or on any failure.
        String result = "";
        ByteArrayOutputStream bos = null;
        try {
            if (null != bitmap) {
                bos = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 100 into the in-memory stream.
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // close.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                bos.flush();
                bos.close();

                byte[] bitmapByte = bos.toByteArray();
                result = new String(Base64.encode(bitmapByte, Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Convert file to base64
     * @param file
     * @return base64 string
     */
    public static String fileToBase64(File file) {
        String result = "";
        if (null == file || !file.exists()) {
            return result;
        }

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The buffer size comes from file.length() cast to int, and the content goes into it
            // with a single read call.
            byte[] body = new byte[(int) file.length()];
            fileInputStream.read(body);
            fileInputStream.close();
            result = new String(Base64.encode(body, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }

        return result;
    }
}
