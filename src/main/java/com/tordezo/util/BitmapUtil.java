/*
 * Shrinks an image file and saves it again as a JPEG. getSmallBitmapPath decodes the source at a
 * reduced sample size aimed at 480 by 800 and writes the result at quality 100 to a
 * timestamp-named file in the external storage root. It returns that file's path, or an empty
 * string if decoding or saving fails.
 */
package com.tordezo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills the size fields that
     * calculateInSampleSize turns into a reduction factor, and the second decodes the pixels at
     * that factor. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String srcPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * Returns true only when JPEG compression, flush and close all succeed. Once the stream is
     * open it is closed on every path, and a path that cannot be opened returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean success = false;
        if (bitmap == null) {
            LogUtil.error(TAG, "bitmap is null");
        } else {
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "no file:" + e);
                return false;
            }
            boolean compressSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            if (!compressSuccess) {
                LogUtil.error(TAG, "compress failed");
                closeQuietly(fout);
            } else {
                try {
                    fout.flush();
                    fout.close();
                    success = true;
                } catch (IOException e) {
                    LogUtil.error(TAG, "save file:" + e);
                    closeQuietly(fout);
                }
            }
        }

        return success;
    }

    private static void closeQuietly(FileOutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            LogUtil.error(TAG, "close file:" + e);
        }
    }

    /**
     * Returns 1 unless both sizes are positive and at least one exceeds the request; otherwise it
     * returns the smaller rounded ratio. Example: width 1920 and height 1080 against 480 by 800
     * give a width ratio of 4 and a height ratio of round(1.35) = 1, so the result is 1. Width
     * 2000 and height 3000 give round(4.17) = 4 and round(3.75) = 4, so the result is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > 0 && width > 0 && (height > reqHeight || width > reqWidth)) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Every failure yields an empty string, so callers test for that rather than for null.
     */
    public static String getSmallBitmapPath(String srcPath) {
        Bitmap smallBitmap = decodeSampledBitmap(srcPath);
        if (smallBitmap == null) {
            LogUtil.error(TAG, "getSmallBitmap failed");
            return "";
        }
        File tempFile = createTempPictureFile();
        if (tempFile == null) {
            LogUtil.error(TAG, "getTempPictureFile failed");
            return "";
        } else {
            String path = tempFile.getAbsolutePath();
            boolean success = saveBitmap(smallBitmap, path);
            if (!success) {
                LogUtil.error(TAG, "bitmapToFile failed");
                return "";
            } else {
                return path;
            }
        }
    }

    /**
     * The name has one-second resolution, so two calls in the same second produce the same file
     * and the later save overwrites it.
     */
    private static File createTempPictureFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "pic_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return new File(Environment.getExternalStorageDirectory(), imageFileName + ".jpg");
    }
}
