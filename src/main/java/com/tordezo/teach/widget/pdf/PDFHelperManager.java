/*
 * Caches one PDFHelper per file path in a static map, so repeated requests for a path share one
 * open document until clearAll empties the map.
 */
package com.tordezo.teach.widget.pdf;

import android.content.Context;

import com.tordezo.util.LogUtil;

import java.util.HashMap;

public class PDFHelperManager {

    private static HashMap<String, PDFHelper> helpers = new HashMap<>();

    private static final String TAG = "PDFHelperManager";

    public static PDFHelper getHelper(Context context, String file) throws Exception {
        PDFHelper helper = helpers.get(file);
        if (helper == null) {
            LogUtil.log(TAG, "new PDFHelper:file=" + file);
            // A constructor failure propagates before put, so a file that fails to open is not
            // cached and is tried again on the next call.
            helper = new PDFHelper(context.getApplicationContext(), file);
            helpers.put(file, helper);
        }
        return helper;
    }

    static void clearAll() {
        helpers.clear();
    }
}
