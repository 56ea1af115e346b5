// Stand-in for AndroidVideoCache's cache file namer (com.danikula.videocache.file.Md5FileNameGenerator),
// not served: the MD5 of the URL in hex, plus the URL's file extension when it has a short one.
package com.danikula.videocache.file;

import java.security.MessageDigest;

public class Md5FileNameGenerator {

    public String generate(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            name = hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String extension = extension(url);
        return extension.isEmpty() ? name : name + "." + extension;
    }

    private static String extension(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || path.length() - dot - 1 > 4) {
            return "";
        }
        String extension = path.substring(dot + 1);
        return extension.matches("[A-Za-z0-9]+") ? extension : "";
    }
}
