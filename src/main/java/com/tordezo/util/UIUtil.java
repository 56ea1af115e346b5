/*
 * Static helpers that null-check Android views. They show or hide views by content or flag, load
 * an image from a file path, and colour the first match of a substring.
 */
package com.tordezo.util;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class UIUtil {

    private static final String UI_TAG = "UIUtil";

    /**
     * Shows and fills the view only when the text is non-empty; empty or null text hides it with
     * GONE. A null view is ignored.
     */
    public static void setTextOrHide(TextView textView, String txt) {
        if (textView != null) {
            if (TextUtils.isEmpty(txt)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(txt);
            }
        }
    }

    /**
     * A null view, or an id that matches nothing, leaves everything unchanged.
     */
    public static void setTextById(View view, int id, String content) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(id);
            if (textView != null) {
                setTextOrHide(textView, content);
            }
        }
    }

    /**
     * An id that matches nothing reaches setViewVisible as null and is logged there.
     */
    public static void setViewVisibleById(View view, int id, boolean isVisible) {
        if (view != null) {
            View vi = view.findViewById(id);
            setViewVisible(vi, isVisible);
        }
    }

    /**
     * Hiding uses GONE, so the view also gives up its layout space.
     */
    public static void setViewVisible(View view, boolean isVisible) {
        if (view == null) {
            LogUtil.error(UI_TAG, "null view");
            return;
        }

        int visible = View.VISIBLE;
        if (!isVisible) {
            visible = View.GONE;
        }
        view.setVisibility(visible);
    }

    /**
     * Returns true only when the view exists, the path is non-empty and the file exists. Otherwise
     * the image is left unchanged and false is returned.
     */
    public static boolean setImageFromFile(ImageView imageView, String imageFilePath) {
        if (imageView != null) {
            if (TextUtils.isEmpty(imageFilePath)) {
                LogUtil.error(UI_TAG, "empty imageFilePath");
                return false;
            }

            File imageFile = new File(imageFilePath);
            if (!imageFile.exists()) {
                LogUtil.error(UI_TAG, "file:" + imageFilePath + " not exists");
                return false;
            }

            Uri imageUri = Uri.fromFile(imageFile);
            imageView.setImageURI(imageUri);
            return true;
        }
        return false;
    }

    /**
     * Colours only the first occurrence: highlighting "ab" in "xabab" spans indexes 1 to 3. Empty
     * input or no match returns the plain source string.
     */
    public static CharSequence highlightText(Context context, String sourceText, String subText, int colorId) {
        if (TextUtils.isEmpty(sourceText) || TextUtils.isEmpty(subText)) {
            return sourceText;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(sourceText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
        int start = sourceText.indexOf(subText);
        if (start == -1) {
            return sourceText;
        }
        ssb.setSpan(foregroundColorSpan, start, start + subText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
