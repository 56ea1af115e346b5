/*
 * Wraps the text in a SpannableString and adds one ForegroundColorSpan for each non-overlapping
 * match of the keyword, found left to right with indexOf; empty text or an empty keyword is set
 * unstyled.
 */
package com.tordezo.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours every occurrence of a keyword inside a TextView's text.
 */
public class TextHighlightUtils {

    public static void setHighlightText(Context context, TextView textView, String text, String keyword,
                                        boolean ignoreCase, int colorRes) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            textView.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        String source = ignoreCase ? text.toLowerCase() : text;
        String key = ignoreCase ? keyword.toLowerCase() : keyword;
        int color = context.getResources().getColor(colorRes);
        int start = source.indexOf(key);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from the end of a match keeps matches apart: in "aaaa" with "aa" the
            // spans cover 0-2 and 2-4, while in "aaa" only 0-2 is coloured.
            start = source.indexOf(key, start + key.length());
        }
        textView.setText(span);
    }
}
