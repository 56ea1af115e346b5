package com.tordezo.util;

import android.content.Context;
import android.text.TextUtils;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.tool.activity.FactorySettingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TranslateUtil {

    private static final String TRANSLATE_URL = "http://fanyi.youdao.com/paidapi/fanyiapi?key=YOUR_API_KEY&type=data&doctype=json&q=";
    private static final String TRANSLATE_TAG = "TranslateUtil";

    public static void translate(Context context, String content, ResponseHandler responseHandler) {
        String url = null;
        try {
            // The content is URL-encoded as UTF-8 into the q parameter. If encoding fails, the
            // handler is never called.
            // A chosen API root serves the translation too, under fanyi/ on the same host.
            url = (TextUtils.isEmpty(FactorySettingActivity.apiRoot) ? TRANSLATE_URL
                    : FactorySettingActivity.apiRoot + "fanyi" + TRANSLATE_URL.substring(TRANSLATE_URL.indexOf("/paidapi"))) + URLEncoder.encode(content, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(TRANSLATE_TAG, e.getMessage());
            e.printStackTrace();
            return;
        }

        ApiClient.getInstance().translate(context, url, responseHandler);
    }
}
