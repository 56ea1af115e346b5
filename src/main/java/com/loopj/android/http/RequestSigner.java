package com.loopj.android.http;

import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.CryptoUtil;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the md5 of its single-valued parameters as sent, sorted by key, as k=v joined
 * by '&', followed by the app key. Lists, maps, files and streams are left out. It sits in this
 * package to read RequestParams' maps.
 */
public class RequestSigner {

    public static String sign(RequestParams params) {
        Map<String, String> plain = new TreeMap<String, String>(params.urlParams);
        for (Map.Entry<String, Object> entry : params.urlParamsWithObjects.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Collection && ((Collection<?>) value).size() == 1 && !(value instanceof java.util.List)) {
                plain.put(entry.getKey(), String.valueOf(((Collection<?>) value).iterator().next()));
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                plain.put(entry.getKey(), value.toString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : plain.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return CryptoUtil.md5(text.append(AppInfoUtils.appKey).toString());
    }
}
