/*
 * Carries one Bitmap in a public field; toString embeds the bitmap's own string form.
 */
package com.tordezo.http.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Description:图片分享参数
 */
public class ImageShareEntity implements Serializable {
    public Bitmap bitmap;

    @Override
    public String toString() {
        return "ImageShareEntity{" +
                "bitmap=" + bitmap +
                '}';
    }
}
