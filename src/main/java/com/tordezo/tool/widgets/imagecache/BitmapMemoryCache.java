/*
 * Keeps decoded bitmaps in memory under string keys, within a byte budget. The map runs in access
 * order, so each read moves an entry to the newest end. Each put adds the bitmap's byte size to a
 * running total, then evicts from the oldest end until the total fits the budget.
 */
package com.tordezo.tool.widgets.imagecache;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public  class BitmapMemoryCache {

    private static final String TAG = "MemoryCache";

    /**
     * The third argument, true, orders the LinkedHashMap by access, so iteration starts at the
     * least recently used entry. The wrapper synchronizes single map calls.
     */
    private Map<String, Bitmap> cache = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f,
                    true));

    private long currentSize = 0;

    private long maxSize = 1000000;

    /**
     * For example, a 256 MB heap limit gives a 64 MB budget.
     */
    public BitmapMemoryCache() {
        // use 25% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public Bitmap get(String id) {
        Bitmap bitmap = null;
        try {
            if (!cache.containsKey(id))
                return null;
            bitmap = cache.get(id);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void put(String key, Bitmap value) {
        try {
            // The replaced bitmap is subtracted first so that one key is never counted twice in
            // the total.
            if (cache.containsKey(key)) {
                currentSize -= sizeOf(cache.get(key));
            }
            cache.put(key, value);
            currentSize += sizeOf(value);
            trimToSize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void trimToSize() {
        Log.i(TAG,"cache size="+currentSize+" length="+cache.size());
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> i = cache.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Bitmap> entry = i.next();
                currentSize -= sizeOf(entry.getValue());
                i.remove();
                // Evicts only until the total fits again, not all entries.
                if (currentSize <= maxSize)
                    break;
            }
            Log.i(TAG, "Clean cache. New size "
                    + cache.size());
        }
    }

    public void remove(String key) {
        // Removing a missing key returns null, which sizeOf counts as 0.
        currentSize -= sizeOf(cache.remove(key));
    }

    public void clear() {
        try {
            cache.clear();
            currentSize = 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    long sizeOf(Bitmap bitmap) {
        if(bitmap == null)
            return 0;
        // Bytes per row times rows: a 100 x 100 bitmap with 400 bytes per row counts as 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
