// Stand-in for the MuPDF renderer (com.artifex.mupdfdemo.MuPDFCore), native and not served. It opens
// the file, counts its pages (the "/Type /Page" objects in the file bytes, not "/Pages"), takes the
// page size from the first /MediaBox, and draws each page as a plain white page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final String NUMBER = "\\s*(-?[0-9.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    private final int pageCount;
    private final PointF pageSize = new PointF(595, 842);

    public class Cookie {
    }

    public MuPDFCore(Context context, String path) throws Exception {
        String text = new String(readAll(new File(path)), "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new Exception("not a PDF file: " + path);
        }
        int count = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            count++;
        }
        if (count == 0) {
            throw new Exception("no page found in " + path);
        }
        pageCount = count;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            float width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
            float height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            if (width > 0 && height > 0) {
                pageSize.set(width, height);
            }
        }
    }

    /** The file was read and closed in the constructor, so nothing is left to free. */
    public void onDestroy() {
    }

    public int countPages() {
        return pageCount;
    }

    public PointF getPageSize(int page) {
        return new PointF(pageSize.x, pageSize.y);
    }

    /** Draws the patch of the page into the bitmap: a plain white page. */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
                         int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
        bitmap.eraseColor(Color.WHITE);
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
