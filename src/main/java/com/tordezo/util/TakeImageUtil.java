package com.tordezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.tordezo.tool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one picture for a screen, from the album or from the camera. The screen starts it
 * (showDialog, pickImage or takePhoto) and hands its onActivityResult on; onActivityResult then
 * gives the path of a local JPEG copy of the picture, cropped when a CropConfig is set.
 */
public class TakeImageUtil {
    private static final String TAG = "TakeImageUtil";
    public static final int REQUEST_PICK_IMAGE = 0x3a01;
    public static final int REQUEST_TAKE_PHOTO = 0x3a02;

    private Activity activity;
    private CropConfig cropConfig;
    /** Where the camera writes the photo it takes; read back in onActivityResult. */
    private Uri cameraOutputUri;

    /**
     * Crop wanted by a web page: the picture is cut to the aspectX:aspectY ratio around its
     * centre, then scaled to outputWidth x outputHeight. A value of 0 or below leaves that step out.
     */
    public static class CropConfig {
        public int aspectX;
        public int aspectY;
        public int outputWidth;
        public int outputHeight;
    }

    public TakeImageUtil(Activity activity) {
        this.activity = activity;
    }

    /** Sets the crop for the next picture; null takes the picture as it is. */
    public void setCropConfig(CropConfig config) {
        this.cropConfig = config;
    }

    /** Asks whether to take a photo or to choose one from the album. */
    public void showDialog() {
        String[] items = {activity.getString(R.string.take_image_camera), activity.getString(R.string.take_image_album)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickImage();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_PICK_IMAGE);
    }

    public void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cameraOutputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            LogUtil.warn(TAG, "no place for the photo: " + e);
            cameraOutputUri = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraOutputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        start(intent, REQUEST_TAKE_PHOTO);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn(TAG, "no app for " + intent.getAction());
            Toast.makeText(activity, R.string.take_image_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the path of the picture's local copy, or null when the result is not one of this
     * helper's requests, was cancelled, or gave no readable picture.
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE && requestCode != REQUEST_TAKE_PHOTO) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        File file = null;
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null && data.getData() != null) {
                file = copyToPhotoFile(data.getData());
            }
        } else if (cameraOutputUri != null) {
            file = copyToPhotoFile(cameraOutputUri);
        } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // Without an output place the camera returns only a small preview bitmap.
            file = FileUtil.createPhotoFile();
            if (file != null && !BitmapUtil.saveBitmap((Bitmap) data.getExtras().get("data"), file.getAbsolutePath())) {
                file = null;
            }
        }
        if (file == null) {
            return null;
        }
        if (cropConfig != null) {
            return crop(file.getAbsolutePath(), cropConfig);
        }
        return file.getAbsolutePath();
    }

    private File copyToPhotoFile(Uri uri) {
        File file = FileUtil.createPhotoFile();
        if (file == null) {
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.length() > 0 ? file : null;
        } catch (IOException | RuntimeException e) {
            LogUtil.warn(TAG, "copy picture failed: " + e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private String crop(String path, CropConfig config) {
        Bitmap source = BitmapUtil.decodeSampledBitmap(path);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (config.aspectX > 0 && config.aspectY > 0) {
            // The largest centred area with the wanted ratio.
            if ((long) width * config.aspectY > (long) height * config.aspectX) {
                cropWidth = height * config.aspectX / config.aspectY;
            } else {
                cropHeight = width * config.aspectY / config.aspectX;
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        if (config.outputWidth > 0 && config.outputHeight > 0) {
            result = Bitmap.createScaledBitmap(result, config.outputWidth, config.outputHeight, true);
        }
        File file = FileUtil.createPhotoFile();
        if (file == null || !BitmapUtil.saveBitmap(result, file.getAbsolutePath())) {
            return null;
        }
        return file.getAbsolutePath();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
