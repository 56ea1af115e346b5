/*
 * Opens one document through MuPDFCore, counts its pages once when built, and renders a page into
 * a new bitmap scaled to fit a requested box while keeping the page's aspect ratio; the single
 * Cookie is reused for every draw.
 */
package com.tordezo.teach.widget.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * PDF Helper.
 * 非线程安全
 */

public class PDFHelper{

    private static final String TAG = "PDFHelper";
    private MuPDFCore core;
    private MuPDFCore.Cookie cookie;
    private int pageCount = -1;

    public PDFHelper(Context context, String file) throws Exception {

        core = new MuPDFCore(context, file);
        cookie = core.new Cookie();
        pageCount = core.countPages();
    }

    public int getPageCount() {
        return pageCount;
    }

    public Bitmap renderPage(int page, int width, int height) {
        if (page > pageCount || page < 0) {
            return null;
        }

        PointF size = core.getPageSize(page);
        // The smaller ratio makes the page fit both bounds: a 600x800 page in a 300x300 box gives
        // min(0.5, 0.375) = 0.375, so a 225x300 bitmap.
        float scale = Math.min(width / size.x, height / size.y);

        Point out = new Point((int) (size.x * scale), (int) (size.y * scale));
        Bitmap bitmap = Bitmap.createBitmap(out.x, out.y, Bitmap.Config.ARGB_8888);

        core.drawPage(bitmap, page, out.x, out.y, 0, 0, out.x, out.y, cookie);

        return bitmap;
    }

    public Bitmap renderThumbnail(int page, int width, int height) {
        // Thumbnails use the same fit-to-box render; only the size passed in differs.
        return renderPage(page, width, height);
    }


}
