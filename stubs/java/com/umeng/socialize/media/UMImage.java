// Stand-in for the Umeng social SDK's shared picture (com.umeng.socialize.media.UMImage), not served:
// a picture given by its url or as a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    final String url;
    final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }
}
